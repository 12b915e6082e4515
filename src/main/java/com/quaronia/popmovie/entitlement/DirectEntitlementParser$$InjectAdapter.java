/*
 * Supplies DirectEntitlementParser instances to the Dagger 1 object graph and injects the members
 * they inherit from BaseXmlParser. The linker must call attach before anything else, because it
 * resolves the BaseXmlParser members binding. Both get and injectMembers pass through that
 * binding, and getDependencies reports it to the graph.
 */
package com.quaronia.popmovie.entitlement;

import com.quaronia.popmovie.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.quaronia.popmovie.entitlement.DirectEntitlementParser}'s constructor
 * and members.
 */
public final class DirectEntitlementParser$$InjectAdapter extends Binding<DirectEntitlementParser> implements MembersInjector<DirectEntitlementParser>, Provider<DirectEntitlementParser> {
  /**
   * Stays null until attach runs, so calling get or injectMembers before linking throws a
   * NullPointerException.
   */
  private Binding<BaseXmlParser> supertype;

  public DirectEntitlementParser$$InjectAdapter() {
    // The true argument marks the binding as a singleton, which matches the @Singleton annotation
    // on the parser.
    super("com.quaronia.popmovie.entitlement.DirectEntitlementParser", "members/com.quaronia.popmovie.entitlement.DirectEntitlementParser", true, DirectEntitlementParser.class);
  }

  /* (non-Javadoc)
   * @see dagger.internal.Binding#attach(dagger.internal.Linker)
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // The "members/" key asks only for field injection of the superclass, not for a provider of
    // BaseXmlParser.
    supertype = (Binding<BaseXmlParser>)linker.requestBinding("members/com.quaronia.popmovie.utils.BaseXmlParser", DirectEntitlementParser.class, false, true);
  }

  /* (non-Javadoc)
   * @see dagger.internal.Binding#getDependencies(java.util.Set, java.util.Set)
   */
  @Override public void getDependencies(Set<Binding<?>> injectMembersBindings, Set<Binding<?>> injectTypeBindings) {
    // The superclass members binding is the only dependency reported.
    injectTypeBindings.add(supertype);
  }

  /* (non-Javadoc)
   * @see javax.inject.Provider#get()
   */
  @Override public DirectEntitlementParser get() {
    // Uses the package-private no-argument constructor and then injects members, so inherited
    // fields are filled before the caller sees the object.
    DirectEntitlementParser result = new DirectEntitlementParser();
    injectMembers(result);
    return result;
  }

  /* (non-Javadoc)
   * @see dagger.MembersInjector#injectMembers(java.lang.Object)
   */
  @Override public void injectMembers(DirectEntitlementParser object) {
    supertype.injectMembers(object);
  }

}

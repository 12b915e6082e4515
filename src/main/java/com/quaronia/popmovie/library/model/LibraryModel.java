/*
 * Holds the app-wide library state: folios keyed by id and subscriptions keyed by their hash key,
 * each read lazily from the database on first access, plus the active subscription derived from
 * them. Writes to this state must present the current ModificationKey, which registerOperation
 * hands only to the state-changing operation it registers; operationComplete then replaces the key
 * so the old one stops working. update, signIn, signOut and subscribe start operations on the
 * background executor only while no state-changing operation is registered. Property changes for
 * isSignedIn, isCurrentlySubscribed and currentStateChangingOperation go out through
 * _changedSignal. The instance monitor guards the maps and state fields, and each load flag has
 * its own monitor around the lazy load.
 */
package com.quaronia.popmovie.library.model;

import com.quaronia.popmovie.auth.AuthenticationProvider;
import com.quaronia.popmovie.configuration.SettingsService;
import com.quaronia.popmovie.debug.log.DpsLog;
import com.quaronia.popmovie.debug.log.DpsLogCategory;
import com.quaronia.popmovie.library.operation.LibraryUpdate;
import com.quaronia.popmovie.library.operation.Operation;
import com.quaronia.popmovie.library.operation.OperationFactory;
import com.quaronia.popmovie.library.operation.OperationOwner;
import com.quaronia.popmovie.library.operation.SignIn;
import com.quaronia.popmovie.library.operation.SignOut;
import com.quaronia.popmovie.library.operation.Subscribe;
import com.quaronia.popmovie.model.Folio;
import com.quaronia.popmovie.model.FolioFactory;
import com.quaronia.popmovie.model.PropertyChange;
import com.quaronia.popmovie.model.Subscription;
import com.quaronia.popmovie.persistence.PersistenceManager;
import com.quaronia.popmovie.purchasing.PurchasingService;
import com.quaronia.popmovie.signal.Signal;
import com.quaronia.popmovie.signal.SignalFactory;
import com.quaronia.popmovie.signal.collection.SignalingHashMap;
import com.quaronia.popmovie.signal.collection.SignalingMap;
import com.quaronia.popmovie.utils.AssetUtils;
import com.quaronia.popmovie.utils.ModificationKey;
import com.quaronia.popmovie.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LibraryModel implements OperationOwner {

    @Inject
    PersistenceManager _persistenceManager;

    @Inject
    OperationFactory _operationFactory;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    SignalFactory _signalFactory;

    @Inject
    FolioFactory _folioFactory;

    @Inject
    AssetUtils _assetUtils;

    @Inject
    SettingsService _settingsService;

    /**
     * Checked by identity in validateKey, not by equality. Replaced in operationComplete, so a key
     * held by a finished operation no longer validates.
     */
    protected ModificationKey _modificationKey = new ModificationKey();
    /**
     * Every registered operation, keyed by its id, whether or not it changes state.
     */
    protected final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();
    /**
     * At most one at a time: registerOperation throws if a second state-changing operation arrives
     * while this is set.
     */
    protected Operation<?> _currentStateChangingOperation = null;
    /**
     * Set by getAndSet(true) before the load runs, so each map is read from the database at most
     * once. Later calls return the in-memory map.
     */
    private AtomicBoolean _haveLoadedFolios = new AtomicBoolean(false);
    protected AtomicBoolean _haveLoadedSubscriptions = new AtomicBoolean(false);
    private final SignalingHashMap<String, Folio> _folios = new SignalingHashMap<String, Folio>();
    private final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _subscriptions = new SignalingHashMap<Subscription.SubscriptionHashKey, Subscription>();
    private String _serverLastModifiedDate = null;
    /**
     * The subscription with a null end date that refreshIsCurrentlySubscribed last picked. While
     * it is set, the model listens on its change signal.
     */
    private Subscription _activeSubscription = null;

    /**
     * Attached once to a LibraryUpdate's removed signal by signOut, so the sign-out starts after
     * the update goes away.
     */
    private final Signal.Handler<Operation<Void>> _chainedSignOutHandler = new Signal.Handler<Operation<Void>>() {
        @Override
        public void onDispatch(final Operation<Void> op) {
            _signOut();
        }
    };

    /**
     * A null end date is what makes a subscription active, so any endDate change on the active one
     * reruns the check. A list with several endDate entries triggers one refresh per entry.
     */
    private final Signal.Handler<List<PropertyChange<Subscription>>> _subscriptionChangedHandler = new Signal.Handler<List<PropertyChange<Subscription>>>() {
        @Override
        public void onDispatch(final List<PropertyChange<Subscription>> data) {
            for (PropertyChange<Subscription> property : data) {
                if (property.getPropertyName().equals("endDate")) {
                    refreshIsCurrentlySubscribed();
                }
            }
        }
    };

    /**
     * Turns the provider's boolean into an isSignedIn property change, taking the old value as the
     * opposite of the new one.
     */
    private final Signal.Handler<Boolean> _authenticationChangedHandler = new Signal.Handler<Boolean>() {
        @Override
        public void onDispatch(final Boolean data) {
            final boolean newValue = data.booleanValue();
            _changedSignal.dispatch(PropertyChange.createList(LibraryModel.this, "isSignedIn", !newValue, newValue));
        }
    };

    private final SignalFactory.SignalImpl<List<PropertyChange<LibraryModel>>> _changedSignal;

    final AuthenticationProvider _authenticationProvider;

    @Inject
    public LibraryModel(final SignalFactory signalFactory, final AuthenticationProvider authenticationProvider) {
        // _changedSignal is assigned before the authentication handler is added, so a dispatch
        // that fires right away finds the signal ready.
        _changedSignal = signalFactory.createSignal();
        _authenticationProvider = authenticationProvider;
        _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);
    }

    public SignalingMap<String, Folio> getFolios() {
        SignalingHashMap<String, Folio> folios;//Want to ensure something is always returned
        try {
            folios = _getFolios();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
            folios = _folios;
        }
        return folios;
    }

    private SignalingHashMap<String, Folio> _getFolios() throws SQLException {
        // Lock order is the flag's monitor first, then the instance monitor. A second caller
        // blocks on the flag monitor until the first load ends, then finds the flag set and skips
        // the load.
        synchronized (_haveLoadedFolios) {
            if(!_haveLoadedFolios.getAndSet(true)) {
                synchronized (LibraryModel.this) {
                    try {
                        for (Folio folio : Folio.getDao()) {
                            // A folio is dropped only when both conditions hold. For example,
                            // shouldPersist false with installed version -1 is unpersisted and
                            // left out, while the same folio with version 0 is put in the map.
                            if (!folio.shouldPersist() && folio.getInstalledVersion() <= -1) {
                                //The folio has been deleted, and is not installed
                                folio.unpersist();
                            } else {
                                _folios.put(folio.getId(), folio);
                            }
                        }
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
                    }
                }
            }
        }
        return _folios;
    }

    public SignalingMap<Subscription.SubscriptionHashKey, Subscription> getSubscriptions() {
        return _getSubscriptions();
    }

    private SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _getSubscriptions() {
        synchronized (_haveLoadedSubscriptions) {
            // Inside the load, refreshIsCurrentlySubscribed calls _getSubscriptions again. The
            // monitor is reentrant and the flag is already true, so that call returns the map
            // without reloading.
            if(!_haveLoadedSubscriptions.getAndSet(true)) {
                try {
                    synchronized (LibraryModel.this) {
                        for (Subscription subscription : Subscription.getDao()) {
                            _subscriptions.put(subscription.getHashKey(), subscription);
                        }
                        refreshIsCurrentlySubscribed();
                    }
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
                }
            }
        }
        return _subscriptions;
    }

    public Signal<List<PropertyChange<LibraryModel>>> getChangedSignal() {
        return _changedSignal;
    }

    public void addFolios(final ModificationKey modificationKey, List<Folio> folios) {
        // Only the exact key currently held by the model is accepted; anything else, including
        // null, throws before any change is made.
        if(!validateKey(modificationKey)) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        try {
            // Building a map first collapses duplicate ids in the input, with the last folio for
            // an id winning. The library map then gets a single putAll under the lock.
            final Map<String, Folio> updateFolios = new HashMap<String, Folio>();
            for(Folio f : folios) {
                updateFolios.put(f.getId(), f);
            }
            final SignalingHashMap<String, Folio> libraryFolios = _getFolios();
            synchronized (LibraryModel.this) {
                libraryFolios.putAll(updateFolios);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
        }
    }

    public void removeFolios(final ModificationKey modificationKey, final List<Folio> folios) {
        // The library key allows removal by itself. Without it, every folio in the list must
        // accept the key. For example, if the first of two folios accepts and the second rejects,
        // canMod ends false. An empty list with a wrong key also leaves canMod false and throws.
        boolean canMod = validateKey(modificationKey);
        if (!canMod) {
            // Without the library key, every folio must accept the key
            for (final Folio f : folios) {
                if (!(canMod = f.validateKey(modificationKey))) {
                    break;
                }
            }
        }

        if(!canMod) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        try {
            final List<String> ids = new ArrayList<String>();
            for(Folio f : folios) {
                ids.add(f.getId());
            }
            final SignalingHashMap<String, Folio> myFolios = _getFolios();
            synchronized (LibraryModel.this) {
                myFolios.removeAll(ids);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
        }
    }

    public void addSubscriptions(final ModificationKey modificationKey, final List<Subscription> subscriptions) {
        if(!validateKey(modificationKey)) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        // Duplicate hash keys in the input collapse the same way as in addFolios.
        final Map<Subscription.SubscriptionHashKey, Subscription> updateSubscriptions = new HashMap<Subscription.SubscriptionHashKey, Subscription>();
        for(Subscription s : subscriptions) {
            updateSubscriptions.put(s.getHashKey(), s);
        }
        final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> mySubscriptions = _getSubscriptions();
        synchronized (LibraryModel.this) {
            mySubscriptions.putAll(updateSubscriptions);
            // Recomputed inside the lock, so the active subscription matches the map right after
            // the putAll.
            refreshIsCurrentlySubscribed();
        }
    }

    public void removeSubscriptions(final ModificationKey modificationKey, final List<Subscription> subscriptions) {
        if(!validateKey(modificationKey)) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        final List<Subscription.SubscriptionHashKey> ids = new ArrayList<Subscription.SubscriptionHashKey>();
        for(Subscription s : subscriptions) {
            ids.add(s.getHashKey());
        }
        final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> mySubscriptions = _getSubscriptions();
        synchronized (LibraryModel.this) {
            // Removing the active subscription here clears it and dispatches isCurrentlySubscribed
            // going from true to false.
            mySubscriptions.removeAll(ids);
            refreshIsCurrentlySubscribed();
        }
    }

    public LibraryUpdate update() {
        // Returns null when a state-changing operation is already registered, or when start throws
        // DoubleStartException, so callers must handle null.
        if(getCurrentStateChangingOperation() == null) {
            final LibraryUpdate op = _operationFactory.createUpdate(this);
            try {
                op.start(_executor);
                return op;
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }
        return null;
    }

    public SignIn signIn(final String username, final String password) {
        if(getCurrentStateChangingOperation() == null) {
            final SignIn op = _operationFactory.createSignIn(username, password, null);
            try {
                op.start(_executor);
                return op;
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }
        return null;
    }

    /**
     * There are three outcomes. With no operation running, sign-out starts now and is returned.
     * With a LibraryUpdate running, the update is cancelled and sign-out is chained after it, but
     * null is returned. With any other state-changing operation, nothing happens and null is
     * returned.
     */
    public SignOut signOut() {
        final Operation<?> currentOp = getCurrentStateChangingOperation();
        SignOut signoutOp = null;
        if (currentOp == null) {
            signoutOp = _signOut();
        } else if (currentOp instanceof LibraryUpdate) {
            ((LibraryUpdate) currentOp).getRemovedSignal().addOnce(_chainedSignOutHandler);
            currentOp.cancel();
        }
        return signoutOp;
    }

    private SignOut _signOut() {
        // Checked again because the chained handler calls this after the update is removed. If
        // another state-changing operation has started by then, no sign-out runs.
        if (getCurrentStateChangingOperation() == null) {
            final SignOut op = _operationFactory.createSignOut();
            try {
                op.start(_executor);
                return op;
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }
        return null;
    }

    public Subscribe subscribe(final String subscriptionId, final PurchasingService.PurchaseResponse response) {
        Subscribe subscribeOperation = null;
        if (getCurrentStateChangingOperation() == null) {
            // Unlike update and signIn, the operation is returned even when start threw; null
            // means only that another state-changing operation was registered.
            subscribeOperation = _operationFactory.createSubscribe(this, subscriptionId, response);
            try {
                subscribeOperation.start(_executor);
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }
        return subscribeOperation;
    }

    /**
     * Synchronized so the comparison sees the latest key written by operationComplete. The key is
     * never null, so a null argument always fails.
     */
    public synchronized boolean validateKey(final ModificationKey modificationKey) {
        return modificationKey == this._modificationKey;
    }

    public synchronized Operation<?> getCurrentStateChangingOperation() {
        return _currentStateChangingOperation;
    }

    @Override
    public synchronized void registerOperation(final Operation<?> operation) {
        List<PropertyChange<LibraryModel>> changes = null;
        // Only state-changing operations receive the modification key and trigger a
        // currentStateChangingOperation change. Others are only recorded in _currentOperations.
        if(operation.isStateChanging()) {
            if(this._currentStateChangingOperation != null) throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
            else {
                this._currentStateChangingOperation = operation;
                this._currentStateChangingOperation.provideKey(this._modificationKey);
                changes = PropertyChange.createList(this, "currentStateChangingOperation", null, this._currentStateChangingOperation);
            }
        }

        this._currentOperations.put(operation.getId(), operation);

        if(changes != null) {
            // Dispatched after the operation is put in the map and while the monitor is still
            // held, so listeners see it as registered.
            this._changedSignal.dispatch(changes);
        }
    }

    @Override
    public synchronized void operationComplete(final Operation<?> operation) {
        this._currentOperations.remove(operation.getId());

        if(this._currentStateChangingOperation == operation) {
            this._currentStateChangingOperation = null;
            // A fresh key means any copy of the old key held by the finished operation no longer
            // passes validateKey.
            this._modificationKey = new ModificationKey();

            // Reports the change from the finished operation to null. An operation that was not
            // the state-changing one is only removed from the map, with no dispatch.
            List<PropertyChange<LibraryModel>> changes = PropertyChange.createList(this, "currentStateChangingOperation", operation, null);
            this._changedSignal.dispatch(changes);
        }

    }

    public synchronized String getServerLastModifiedDate() {
        return _serverLastModifiedDate;
    }

    public void setServerLastModifiedDate(final ModificationKey modificationKey, final String date) {
        if(!validateKey(modificationKey)) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        synchronized (LibraryModel.this) {
            _serverLastModifiedDate = date;
        }
    }

    public boolean isSignedIn() {
        return _authenticationProvider.isAuthenticated();
    }

    public boolean isCurrentlySubscribed() {
        // Triggers the lazy load when needed, and the load itself sets _activeSubscription through
        // refreshIsCurrentlySubscribed.
        if(!_haveLoadedSubscriptions.get()) _getSubscriptions();
        return _activeSubscription != null;
    }

    private void refreshIsCurrentlySubscribed() {
        final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> mySubscriptions = _getSubscriptions();
        final boolean changedValue;
        final boolean newValue;
        synchronized (LibraryModel.this) {
            boolean hasActiveSubscription = false;
            boolean subscribedChanged = false;
            // Takes the first subscription with a null end date in the map's iteration order and
            // moves the change handler onto it if it is a different object.
            for (final Subscription subscription : mySubscriptions.values()) {
                if (subscription.getEndDate() == null) {
                    if (_activeSubscription != subscription) {
                        // A change is reported only when going from no active subscription to one.
                        // For example, if A was active and B is now found first, the handler moves
                        // from A to B, but subscribedChanged stays false and nothing is
                        // dispatched.
                        subscribedChanged = _activeSubscription == null;
                        if(_activeSubscription != null) _activeSubscription.getChangedSignal().remove(_subscriptionChangedHandler);
                        _activeSubscription = subscription;
                        _activeSubscription.getChangedSignal().add(_subscriptionChangedHandler);
                    }
                    hasActiveSubscription = true;
                    break;
                }
            }
            if(!hasActiveSubscription) {
                if(_activeSubscription != null) {
                    // Going from some active subscription to none is reported. For example, if A
                    // was active and no null end date remains, changedValue is true and newValue
                    // false, so the dispatch says true to false.
                    subscribedChanged = true;
                    _activeSubscription.getChangedSignal().remove(_subscriptionChangedHandler);
                    _activeSubscription = null;
                }
            }
            changedValue = subscribedChanged;
            newValue = hasActiveSubscription;
        }
        // Dispatched after this method's own lock block. Callers such as addSubscriptions still
        // hold the instance monitor at this point.
        if(changedValue) {
            final List<PropertyChange<LibraryModel>> changes = PropertyChange.createList(this, "isCurrentlySubscribed",  !newValue, newValue);
            _changedSignal.dispatch(changes);
        }
    }

    public void persist() {
            try {
              // Subscriptions are saved before folios, and each map is loaded first if needed. An
              // SQLException from any persist call skips everything after it, including every
              // folio.
              for(Subscription subscription : _getSubscriptions().values()) {
                subscription.persist();
              }
              for(Folio folio : _getFolios().values()) {
                folio.persist();
              }
            } catch (SQLException e) {
              DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist LibraryModel state to database");
            }
    }
}

/*
 * A value object made of four nullable strings. equals and hashCode compare all four fields with
 * Guava's null-aware helpers, so two entitlements with the same fields match in sets and maps.
 * toString lists the fields for logging.
 */
package com.quaronia.popmovie.entitlement;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class Entitlement {	
	public String productId;
	public String type;
	public String subscriberId;
	public String subscriberType;

	public Entitlement() {
		this.productId = null;
		this.type = null;
		this.subscriberId = null;
		this.subscriberType = null;
	}
	
    @Override
    public String toString() {
		return MoreObjects
				.toStringHelper(this)
				.add("productId", this.productId)
				.add("type", this.type)
		        .add("subscriberId", this.subscriberId)
		        .add("subscriberType", this.subscriberType)
		        .toString();
    }
	
	/**
	 * The fields are public and mutable, so changing one after the object is stored in a hash
	 * collection changes its hash and hides it.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(
				this.productId,
				this.type,
				this.subscriberId,
				this.subscriberType);
	}
	
	@Override
	public boolean equals(Object other) {
		boolean result = false;
		
		// A null argument fails the instanceof test, so equals(null) returns false.
		if (other instanceof Entitlement) {
			Entitlement that = (Entitlement) other;
			
			result = Objects.equal(this.productId, that.productId)
					&& Objects.equal(this.type, that.type)
					&& Objects.equal(this.subscriberId, that.subscriberId)
					&& Objects.equal(this.subscriberType, that.subscriberType);
		}
		
		return result;
	}
}

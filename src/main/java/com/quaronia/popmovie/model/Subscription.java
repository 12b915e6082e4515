/*
 * A persisted subscription row whose primary key joins the product id and the start time with an
 * at sign. getHashKey gives a value key built from the same two fields, so subscriptions can be
 * matched by content rather than by object. Only the end date can be set afterwards, and only with
 * the subscription's own key.
 */
package com.quaronia.popmovie.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quaronia.popmovie.utils.ModificationKey;

import java.sql.SQLException;
import java.util.Date;

/**
 * A subscription to a product from its start date; it is active while it has no end date.
 */
@DatabaseTable(tableName = "subscription")
public class Subscription extends ContentImpl<Subscription> {

    /**
     * Equality and hash use product id and start date, which must both be non-null or equals and
     * hashCode throw.
     */
    public static class SubscriptionHashKey {

        private final String _productId;
        private final Date _startDate;

        SubscriptionHashKey(String productId, Date startDate) {
            _productId = productId;
            _startDate = startDate;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof SubscriptionHashKey
                    && _productId.equals(((SubscriptionHashKey) other)._productId)
                    && _startDate.equals(((SubscriptionHashKey) other)._startDate);
        }

        @Override
        public int hashCode() {
            // The usual 31-multiplier combination of the two field hashes.
            return _productId.hashCode() * 31 + _startDate.hashCode();
        }
    }

    @DatabaseField
    String productId;

    @DatabaseField
    Date startDate;

    @DatabaseField
    Date endDate;

    Subscription() {
        super(new ModificationKey());
    }

    public Subscription(ModificationKey key, String productId, Date startDate) {
        super(key);
        // getTime gives milliseconds, e.g. product p starting at 1000 ms gives p@1000; a null
        // startDate throws here.
        this.localStorageId = productId + "@" + startDate.getTime();
        this.productId = productId;
        this.startDate = startDate;
    }

    public static Dao<Subscription, String> getDao() throws SQLException {
        return getDao(Subscription.class);
    }

    public SubscriptionHashKey getHashKey() {
        return new SubscriptionHashKey(productId, startDate);
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(ModificationKey key, Date endDate) {
        checkKey(key);
        Date old = this.endDate;
        this.endDate = endDate;
        changed("endDate", old, endDate);
    }
}

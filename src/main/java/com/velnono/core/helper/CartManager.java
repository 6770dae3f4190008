/*
 * Keeps the room-service cart as one shared map from item to count; every change goes through
 * setNbOfItem, so no entry ever holds a count below 1.
 */
package com.velnono.core.helper;

import com.velnono.core.model.Item;

import java.util.HashMap;

/**
 * The room-service cart: item -> number ordered. An item whose count drops to 0 leaves the cart.
 * Not thread-safe; it is used from the UI thread.
 */
public class CartManager
{
    /**
     * Logger TAG
     */
    private static final String TAG = CartManager.class.getSimpleName();

    private static CartManager sInstance;

    /**
     * Keys match by Item's equals and hashCode.
     */
    private final HashMap<Item, Integer> mCart = new HashMap<Item, Integer>();

    private CartManager()
    {
    }

    public static synchronized CartManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new CartManager();
        }
        return sInstance;
    }

    /**
     * The live map, not a copy, so changes a caller makes to it change the cart.
     */
    public HashMap<Item, Integer> getCart()
    {
        return mCart;
    }

    public int getNbofItem(Item item)
    {
        Integer nb = mCart.get(item);
        return nb != null ? nb : 0;
    }

    public void addXItemsToCart(Item item, int nb)
    {
        // Example: 2 in the cart plus 3 gives 5.
        setNbOfItem(item, getNbofItem(item) + nb);
    }

    public void removeXItemsToCart(Item item, int nb)
    {
        // Removing more than are held empties the entry: 2 minus 5 gives -3, so the item is taken
        // out.
        setNbOfItem(item, getNbofItem(item) - nb);
    }

    private void setNbOfItem(Item item, int nb)
    {
        if (item == null)
        {
            return;
        }
        if (nb > 0)
        {
            mCart.put(item, nb);
        }
        else
        {
            mCart.remove(item);
        }
    }
}

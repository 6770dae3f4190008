package com.velnono.core.helper;

/**
 * Builds the price text shown to guests.
 */
public class CurrencyUtils
{
    /**
     * Logger TAG
     */
    private static final String TAG = CurrencyUtils.class.getSimpleName();

    public enum PriceType
    {
        NUMERIC, TEXT
    }

    /**
     * NUMERIC: the amount followed by the currency, e.g. "1,200 AED" (just the amount when the
     * currency is null or empty). TEXT: the price as it is. "" for a null or empty price.
     */
    public static String getPriceFormattedByCurrency(PriceType type, String price, String currency)
    {
        if (price == null || price.isEmpty())
        {
            return "";
        }
        // TEXT ignores the currency.
        if (type == PriceType.NUMERIC && currency != null && !currency.isEmpty())
        {
            return price + " " + currency;
        }
        return price;
    }
}

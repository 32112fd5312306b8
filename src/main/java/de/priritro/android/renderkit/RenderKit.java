package de.priritro.android.renderkit;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Element;

/**
 * Render kits are responsible for converting RAW XML data into screen and / or user interaction elements.
 * 
 * A render kit could be for instance a list renderer which receives a list of products in a raw format and converts
 * them into views elements for the user.
 */
abstract class RenderKit
{
    /**
     * German symbols make the decimal separator a comma whatever the device locale. "0.00" gives
     * at least one integer digit, exactly two fraction digits and no grouping, e.g. 123456 cents
     * -> "1234,56".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.GERMANY));
    /**
     * The hosting activity, used by subclasses to find views and load strings.
     */
    protected Activity context;

    public RenderKit(Activity context)
    {
        this.context = context;
    }
    
    /**
     * Formats a price the the correct format. E.g. "EUR 10,00".
     * 
     * @param cents an Integer that presents a price in cents. E.g 1095 = EUR 10.95
     * @param currency String that describes the currency shown inside the price.
     * @return String Formated price String. E.g. "EUR 10,00".
     */
    public static String formatPrice(int cents, String currency)
    {
        // Divides as a double so the cents survive, e.g. 1095 / 100.0 = 10.95 -> "10,95". Integer
        // division would drop them. A negative price keeps its sign: -5 -> "-0,05".
        String price = priceFormat.format((double)cents / 100);
        // The currency is prepended with a single space: formatPrice(1095, "EUR") returns "EUR
        // 10,95".
        return currency + " " + price;
    }

    /**
     * Is called once to initialize the RenderKit and has to be called exactly once in the lifecycle.
     */
    public abstract void init();
    
    /**
     * Sets the title for the current activity.
     * 
     * @param title the title to set
     */
    public void setActivityTitle(String title)
    {
        // Sets the window title of the activity. This is separate from the abstract setTitle,
        // which shows a product or store title.
        this.context.setTitle(title);
    }

    /**
     * Builds the displayable price text from a price element.
     * 
     * @param priceElement the XML element containing price information from the web service.
     * @param isUsedPrice true if price belongs to used item
     * @return spanned string describing prices
     */
    public abstract Spanned getPriceString(Element priceElement, boolean isUsedPrice);

    /**
     * Sets all used UI elements to defined default state.
     */
    public abstract void newProduct();

    /**
     * Displays the title of a product or store in a text element.
     * 
     * @param title title of the product of store to display
     */
    public abstract void setTitle(String title);

    /**
     * Displays the subtitle of a product or store in the view.
     * 
     * @param subtitle subtitle of the product or store to display
     */
    public abstract void setSubtitle(String subtitle);

    /**
     * Displays the picture of a product in the view.
     * 
     * @param image picture of the product to display
     */
    public abstract void setImage(BitmapDrawable image);

    /**
     * Displays the picture of a product in the view.
     * 
     * @param url url to download image from
     */
    public abstract void setImage(String url);

    /**
     * Adds prices to the render kit representing new, unused items. Presentation is up to the subclass.
     * 
     * @param price price text
     * @param vendor name of the vendor
     * @param highlight flag for highlighting this price, e.g. when it was lowest
     */
    public abstract void addNewPrice(Spanned price, String vendor, boolean highlight);

    /**
     * Adds prices to the render kit representing used items. Presentation is up to the subclass.
     * 
     * @param price price text
     * @param vendor name of the vendor
     * @param highlight flag for highlighting this price, e.g. when it was lowest
     */
    public abstract void addUsedPrice(Spanned price, String vendor, boolean highlight);

    /**
     * Add a single item to the current list. Adds a list item with no subtext.
     * 
     * @param title the item title
     * @param url the URL associated with this item
     * @param image the image associated with this item
     * @param imageUrl the URL at which the image is located
     * @return a hash map representing the added item
     */
    public abstract HashMap<String, Object> addListItem(Spanned title, String url, Image image, String imageUrl);

    /**
     * Add a single item to the current list.
     * 
     * @param title the item title
     * @param subTitle the item subtitle
     * @param url the URL associated with this item
     * @param image the image associated with this item
     * @param imageUrl the URL at which the image is located
     * @return a hash map representing the added item
     */
    public abstract HashMap<String, Object> addListItem(Spanned title, String subTitle, Image image, String imageUrl,
            String url);

    /**
     * Adds sub results like comments or images.
     * 
     * @param element XML containing the response data
     * @param image icon to be shown for these sub results
     */
    public abstract void addSubResult(Element element, Image image);

    /**
     * Sets the branding of the current screen.
     * 
     * @param url the location of the branding image
     */
    public abstract void setBranding(String url);

    /**
     * Add an internal link to the summary screen, if any.
     * 
     * @param label the label of the link
     */
    public abstract void setInternalLinkToProductSummary(String label);
    
    /**
     * Close up logic of the render kit. Place code which runs when the invoking activity is going to be destroyed here.
     */
    public abstract void finish();
}

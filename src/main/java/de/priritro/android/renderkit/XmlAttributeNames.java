package de.priritro.android.renderkit;

/**
 * A collection of hard coded XML attribute names, which are used to read data from the web service.
 * 
 * Specific content may describe the layout of the screen in a generic way. E.g. in this case an
 * <code>&lt;img url=http://....jpg/&gt;</code> would be rendered into a product picture.
 * 
 */
public interface XmlAttributeNames
{
    /**
     * Specifies a setting. Usually the name is a constant and indicates what should be changed.
     * 
     * The values specifies the new setting and may describe what actually should be set.
     */
    public static final String SETTING_NAME = "name";
    /**
     * Paired with SETTING_NAME. The constants below hold the known name and value strings, e.g.
     * AD_SCREEN with ON or OFF.
     */
    public static final String SETTING_VALUE = "value";
    public static final String SETTING_NAME_KEY_AD_SCREEN = "AD_SCREEN";
    public static final String SETTING_VALUE_KEY_ON = "ON";
    public static final String SETTING_VALUE_KEY_OFF = "OFF";

    public static final String CATEGORY_KEY = "key";

    /**
     * Describes a picture URL.
     */
    public static final String PICTURE_WIDTH = "width";
    /**
     * Read together with PICTURE_WIDTH from the picture element.
     */
    public static final String PICTURE_HEIGHT = "height";

    /**
     * Describes a price.
     */
    public static final String PRICE_CONDITION = "condition";
    public static final String PRICE_CURRENCY = "currency";
    public static final String PRICE_SHIPPINGCOST = "shipping";
    public static final String PRICE_URL = "url";
    public static final String PRICE_VENDOR = "vendor";
    public static final String PRICE_TIMESTAMP = "timestamp";

    /**
     * Describes a nick name. Is used to identify the nick name element in the comment form.
     */
    public static final String COMMENT_FORM_NICK_NAME = "nickName";

    /**
     * Describes the number of comments. Is used to identify a comment in submit requests.
     */
    public static final String COMMENTS_SIZE = "size";

    /**
     * Describes a text link. It contains a text and an URL. If no icon is specified it is rendered into a normal text
     * link. If an icon is specified a WebView is used for rendering.
     */
    public static final String LINK_TEXT = "text";
    /**
     * "url" is also used by PRICE_URL and LIST_ITEM_URL. The element being read decides which
     * meaning applies.
     */
    public static final String EXTERNAL_LINK_URL = "url";
    public static final String EXTERNAL_LINK_ICON_URL = "icon";

    /**
     * Describes a response from the server.
     */
    public static final String RESPONSE_USER_MESSAGE = "userMessage";

    /**
     * Add a summary text to a sub result.
     * The summary text is displayed under the main text.
     */
    public static final String SUB_RESULT_SUMMARY_TEXT = "summrayText";

    /**
     * Describes a list item.
     */
    public static final String LIST_ITEM_URL = "url";
    /**
     * Same attribute name as BACKGROUND_COLOR; the two are told apart only by the element they are
     * read from.
     */
    public static final String LIST_ITEM_BACKGROUND_COLOR = "backgroundColor";
    public static final String LIST_ITEM_SPECIFIER = "specifier";
    
    /**
     *  Describes which actions are on a list item.
     */
    public static final String LIST_ITEM_SPECIFIER_KEY_TRAFFIC_LIGHT_LINK = "TRAFFIC_LIGHT_LINK";
    /**
     * Known values of the LIST_ITEM_SPECIFIER attribute.
     */
    public static final String LIST_ITEM_SPECIFIER_KEY_MAP_ACTION = "MAP_ACTION";
    public static final String LIST_ITEM_SPECIFIER_KEY_LOCAL_INFOS = "LOCAL_INFOS";
    

    /**
     * Describes the background of the WebView.
     */
    public static final String BACKGROUND_COLOR = "backgroundColor";

    /**
     * Adds a height of a WebView.
     */
    public static final String WEBVIEW_HEIGHT = "height";

    /**
     * GDA_IS_DRINK and TRAFFICLIGTH_IS_DRINK both read the attribute "isDrink".
     */
    public static final String GDA_IS_DRINK = "isDrink";
    
    public static final String TRAFFICLIGTH_IS_DRINK = "isDrink";
    
    public static final String SHOW_SUMMARY_AD_KEYWORDS = "keywords";
    
    public static final String SHOW_SUMMARY_AD_AD_NETWORK = "adNetwork";
    
    /**
     * A known value of the SHOW_SUMMARY_AD_AD_NETWORK attribute.
     */
    public static final String SHOW_SUMMARY_AD_AD_NETWORK_KEY_AD_MOB = "AD_MOB";

}

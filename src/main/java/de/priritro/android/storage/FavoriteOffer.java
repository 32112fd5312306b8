/*
 * Names the favorite_offer table, its columns and its indexes, and models one saved offer as an
 * immutable value with an optional store title, image and brochure page. An offer is identified by
 * its id together with its brochure page; equals, hashCode and the table's unique index all use
 * this pair.
 */
package de.priritro.android.storage;

import android.provider.BaseColumns;
import android.support.annotation.Nullable;

public final class FavoriteOffer implements BaseColumns{
  public static final String TABLE = "favorite_offer";

  public static final String COLUMN_ID = "id";
  public static final String COLUMN_TITLE = "title";
  public static final String COLUMN_STORE_TITLE = "store_title";
  public static final String COLUMN_IMAGE_URL = "image_url";
  public static final String COLUMN_IMAGE_ID = "image_id";
  public static final String COLUMN_IMAGE_WIDTH = "image_width";
  public static final String COLUMN_IMAGE_HEIGHT = "image_height";
  public static final String COLUMN_IMAGE_TYPE = "image_type";
  public static final String COLUMN_BROCHURE_PAGE = "brochure_page";

  /**
   * _ID grows with each insert, so this order lists the most recently saved offers first.
   */
  public static final String SORT_ORDER_DEFAULT = _ID + " DESC";
  public static final String INDEX_ID = COLUMN_ID + "_index";
  public static final String INDEX_ID_BROCHURE_PAGE = COLUMN_ID + "_" + COLUMN_BROCHURE_PAGE + "_index";

  public static final int BROCHURE_PAGE_UNSET = -1;

  public static class Image
  {
    public final String mUrl ;
    public final long mId ;
    public final int mWidth ;
    public final int mHeight ;
    public final String mType ;

    public Image(final String url, final long id, final int width, final int height, final String type)
    {
      mUrl = url ;
      mId = id ;
      mWidth = width ;
      mHeight = height ;
      mType = type ;
    }
  }

  private final long mId ;
  private final String mTitle ;
  @Nullable private final String mStoreTitle ;
  @Nullable private final Image mImage ;
  private final int mBrochurePage ;

  public FavoriteOffer(final long id, final String title, @Nullable final String storeTitle, @Nullable final Image image, @Nullable final Integer brochurePage)
  {
    mId = id ;
    mTitle = title ;
    mStoreTitle = storeTitle ;
    mImage = image ;
    // A missing page becomes -1, the same value as BROCHURE_PAGE_UNSET and the column default, so
    // hasBrochurePage reports false.
    mBrochurePage = ( brochurePage != null ) ? brochurePage : -1 ;
  }

  public long getId()
  {
    return mId ;
  }

  public String getTitle()
  {
    return mTitle ;
  }

  @Nullable
  public String getStoreTitle()
  {
    return mStoreTitle ;
  }

  @Nullable
  public Image getImage()
  {
    return mImage ;
  }

  public int getBrochurePage()
  {
    return mBrochurePage ;
  }

  public boolean hasBrochurePage()
  {
    return mBrochurePage != BROCHURE_PAGE_UNSET ;
  }

  @Override
  public boolean equals(@Nullable final Object o)
  {
    if( o == this )
    {
      return true ;
    }

    if( !(o instanceof FavoriteOffer) )
    {
      return false ;
    }

    final FavoriteOffer other = (FavoriteOffer)o ;

    // Title, store title and image are ignored, so the same offer with updated details still
    // counts as equal.
    return (other.getId() == mId) && (other.getBrochurePage() == mBrochurePage) ;
  }

  @Override
  public int hashCode() {
    // Combines the same two fields as equals. For id 5 with page -1: 31*17+5 = 532, then 31*532-1
    // = 16491.
    int result = 17;

    result = 31 * result + (int) (mId ^ (mId >>> 32));
    result = 31 * result + mBrochurePage ;

    return result;
  }
}

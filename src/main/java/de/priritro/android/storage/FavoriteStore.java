/*
 * Names the favorite_store table, its columns and the api_id index, and models one favorite store.
 * Its id is fixed at construction, while the notification flag, offer count, timestamps and api id
 * are set afterwards.
 */
package de.priritro.android.storage;

import android.provider.BaseColumns;
import android.text.TextUtils;

public final class FavoriteStore implements BaseColumns
{
  public static final String TABLE = "favorite_store" ;

  public static final String COLUMN_NOTIFICATION_ENABLED = "notification_enabled" ;
  public static final String COLUMN_NEW_OFFERS_COUNT = "new_offers_count" ;
  public static final String COLUMN_VISITED_AT = "modified_at" ;
  public static final String COLUMN_CHECKED_AT = "checked_at" ;
  public static final String COLUMN_API_ID = "api_id" ;
  public static final String INDEX_API_ID = "index_api_id";

  private final long mStoreId ;
  private String mVisitedAt ;
  private String mCheckedAt ;
  private String mApiId ;
  private long mNewOffersCount ;
  private boolean mNotificationEnabled ;

  public FavoriteStore(final long id)
  {
    mStoreId = id ;
  }

  public long getId()
  {
    return mStoreId ;
  }

  public boolean getNotificationEnabled()
  {
    return mNotificationEnabled ;
  }

  public void setNotificationEnabled(final boolean notificationEnabled)
  {
    mNotificationEnabled = notificationEnabled ;
  }

  public long getNewOffersCount()
  {
    return mNewOffersCount ;
  }

  public void setNewOffersCount(final long newOffersCount)
  {
    mNewOffersCount = newOffersCount ;
  }

  public String getVisitedAt(){
    return mVisitedAt ;
  }

  public void setVisitedAt(String visitedAt){
    mVisitedAt = visitedAt ;
  }

  /**
   * Falls back to the visit timestamp while no check time is stored, whether it is null or empty,
   * so callers still get the last known time.
   */
  public String getCheckedAt() {
    return TextUtils.isEmpty( mCheckedAt ) ? mVisitedAt : mCheckedAt ;
  }

  public void setCheckedAt( String checkedAt )
  {
    mCheckedAt = checkedAt ;
  }

  public String getApiId()
  {
    return mApiId ;
  }

  public void setApiId(String id)
  {
    mApiId = id ;
  }

  @Override
  public boolean equals(Object o) {
    if( o == this )
    {
      return true ;
    }

    if( !(o instanceof FavoriteStore) )
    {
      return false ;
    }

    final FavoriteStore other = (FavoriteStore)o ;

    // Timestamps and api id take no part, so two stores that differ only in those compare equal.
    return (other.getId() == mStoreId) && (other.getNotificationEnabled() == mNotificationEnabled) && (other.getNewOffersCount() == mNewOffersCount) ;
  }

  @Override
  public int hashCode() {
    // Any hash-based use, such as a HashMap key or a HashSet element, throws here, so instances
    // must stay out of hash-based collections.
    throw new UnsupportedOperationException() ;
  }
}

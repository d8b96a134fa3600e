/*
 * Builds flat display records for list cards from either a trending entry or a stored document.
 * The trending path looks up the matching document by id through the DAO session and copies its
 * details when found, and falls back to a generic trending label when it is not found. Trending
 * items without a document id become web page cards that carry their external link instead.
 * Context is only used for localized labels and may be null, in which case those labels become
 * empty strings or keep the document's own type name.
 */
package com.jalsaza.forchildren.models.dto;

import android.content.Context;
import android.text.TextUtils;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.models.DaoSession;
import com.jalsaza.forchildren.models.Document;
import com.jalsaza.forchildren.models.DocumentDao;
import com.jalsaza.forchildren.models.Trending;

/**
 * A basic class for holding the info needed to be displayed on a "card"
 */
public class DocCard {
    public String title;
    public String bgUrl; // can be null
    public String mediaTypeKey;
    public String mediaTypeDisplay;
    public String category;
    public Boolean isDownloaded;
    public String numComments; // can be NULL


    public String docId;
    public String externalUrl;
    public Float numStars;
    public Integer bgOverride;

    public String getTitle() {
        return title;
    }

    /**
     * Every card built here gets the media type key "trending", whichever branch runs, so it can
     * be told apart from cards built straight from a document.
     */
    static public DocCard convert(Trending from, Context context, DaoSession session) {
        DocCard card = new DocCard();
        card.title = from.getTitle();
        card.bgUrl = from.getListViewThumbnailUrl();

        if (!TextUtils.isEmpty(from.getDocId())) {
            // Looks up the document whose id equals the trending entry's document id; a null
            // result means it is not stored locally.
            Document doc = session.getDocumentDao().queryBuilder().where(DocumentDao.Properties.Id.eq(from.getDocId())).unique();
            if (doc != null) {
                card.isDownloaded = doc.getDocIsDownloaded();
                card.mediaTypeKey = "trending";
                card.mediaTypeDisplay = doc.getDocumentType();
                // The generic "other" type is relabelled with the localized trending string;
                // without a context the document's own type name is kept.
                if (doc.getDocumentTypeKey().equals("other") && context != null) {
                    card.mediaTypeDisplay = context.getString(R.string.trending);
                }

                card.category = doc.getCategoryName();
                card.numComments = doc.getNumComments() != null ? doc.getNumComments().toString() : null;
                card.numStars = doc.getRating();
                card.bgOverride = doc.getImageOverride();

                // The trending entry's thumbnail takes precedence; the document's thumbnail only
                // fills in when the trending entry has none.
                if (card.bgUrl == null) {
                    card.bgUrl = doc.getListViewThumbnailUrl();
                }
            } else {
                card.isDownloaded = false;

                card.mediaTypeKey = "trending";
                card.mediaTypeDisplay = context != null ? context.getString(R.string.trending) : "";
                card.category = null;
                card.numComments = null;
                card.numStars = null;
                card.bgOverride = null;
            }
            // Set after both inner branches, so a card whose document was not found still carries
            // the id.
            card.docId = from.getDocId();
            card.externalUrl = null;
        } else {
            // a trending item with no document id is shown as a webpage that opens its external link
            card.isDownloaded = false;

            card.mediaTypeKey = "trending";
            card.mediaTypeDisplay = context == null ? "" : context.getString(R.string.trending);
            card.category = context != null ? context.getString(R.string.WebPage) : "";
            card.numComments = null;
            card.numStars = null;
            card.docId = null;
            card.externalUrl = from.getLink();
            card.bgOverride = null;
        }

        return card;
    }



    /**
     * Unlike the trending conversion, the media type key comes from the document itself, and no
     * lookup or context is needed.
     */
    static public DocCard convert(Document from) {
        DocCard card = new DocCard();
        card.title = from.getTitle();
        card.bgUrl = from.getListViewThumbnailUrl();
        card.isDownloaded = from.getDocIsDownloaded();
        card.mediaTypeKey = from.getDocumentTypeKey();
        card.mediaTypeDisplay = from.getDocumentType();
        card.category = from.getCategoryName();
        // The comment count is turned into text and stays null when the document has no count.
        card.numComments = from.getNumComments() != null ? from.getNumComments().toString() : null;

        card.numStars = from.getRating();
        card.docId = from.getId();
        card.externalUrl = null;
        card.bgOverride = from.getImageOverride();

        return card;
    }

}

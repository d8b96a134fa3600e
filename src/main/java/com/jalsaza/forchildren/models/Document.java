/*
 * Holds one downloadable item as fetched from a server and kept on the device, with its download,
 * thumbnail, rating, tag, series and subtitle state. loadAttributesFromJsonObject fills the fields
 * from a server JSON record and builds the id from the server's id, a dash and the server key;
 * getOrigId, getOrigServer and fromCurrentServer later split it apart. For a series record, that
 * method also loads each child document, writes it through the DAO session and keeps it in
 * seriesDocuments. The other helpers work out display and playback values from the stored fields:
 * which URL to play, which thumbnail to show, the local file name, tag lookups in the packed tag
 * string, and an HTML track list for subtitle files. Date text is read and written through one
 * static formatter shared by all instances.
 */
package com.jalsaza.forchildren.models;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.app.APIUtility;
import com.jalsaza.forchildren.app.CountryUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Document {
    public static String TAG = "Document";
    /**
     * One formatter is shared by every instance for reading and writing publish, approval and
     * creation dates in this single pattern. The server's six-digit fraction is cut to its
     * milliseconds before it is read.
     */
    private static SimpleDateFormat dtFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");

    // tagsSerialized format:
    // -<id>--<name>|-<id>--<name>|...

    private String id;
    private String title;
    private String description;
    private String author;
    private String copyrightHolder;
    private Date publishDate;
    private String language;
    private String webSiteUrl;
    private String documentUrl;
    private String documentType;
    /**
     * Nullable. isDownloaded treats null as false, but getDocIsDownloaded returns the raw value,
     * so callers of the getter must handle null themselves.
     */
    private Boolean docIsDownloaded;
    private Date downloadDate;
    private Date lastAccessedDate;

    /**
     * Local path of the downloaded file. getVideoUrl prefers it over any remote URL, but only
     * while isDownloaded is true, so a path left behind after the flag is cleared is ignored.
     */
    private String docFilePath;
    private Boolean isSeries;
    /**
     * Size text as the server sends it, kept apart from sizeBytes. An empty or "null" value from
     * JSON is stored as "" rather than null.
     */
    private String size;
    private Long sizeBytes;
    private String thumbnailUrl;
    private Boolean thumbnailIsDownloaded;
    private String thumbnailFilePath;
    private String thumbnailLandscapeUrl;
    /**
     * Left unchanged when the server sends an empty or "null" rating, so a value from an earlier
     * load survives a reload.
     */
    private Float rating;
    private Integer userRating;
    private Boolean keepLocal;
    private Integer topicId;
    private String seriesParent;
    private Integer seriesSortOrder;
    private Integer categoryId;
    private String categoryName;
    private Integer curriculumId;
    private String curriculumName;
    /**
     * Rebuilt as a whole from the JSON tags array. getTagsList, getTagId and getTagName parse it
     * again on every call; nothing parsed is cached.
     */
    private String tagsSerialized;
    private String streamUrl;
    /**
     * JSON array text copied from the server's video_subtitles. getTracksHtml parses it back and
     * reads language_code from each element.
     */
    private String subtitlesJson;

    private Integer docAuthId;
    private String responsiveUrl;
    private String documentTypeKey;
    private String externalResourceUrl;
    private String server; // key of the server this document was loaded from
    private Date approvalDate;
    private Date creationDate;

    private Integer numComments;

    /**
     * Set only by loadAttributesFromJsonObject, when the record is a series and carries
     * series_docs_full. Otherwise it stays null or keeps the list from an earlier load.
     */
    public List<Document> seriesDocuments;
    /**
     * Replaced by a new list whenever a loaded record has prev_images. It stays null until such a
     * record is loaded.
     */
    public ArrayList<String> previewImages;


    public Document() {
    }

    public Document(String id) {
        this.id = id;
    }

    /**
     * Sets every field directly, with no parsing or defaults. Unlike loadAttributesFromJsonObject,
     * it takes id as given, so the id must already carry the dash and server key if getOrigId,
     * getOrigServer or fromCurrentServer will be called.
     */
    public Document(String id, String title, String description, String author, String copyrightHolder, Date publishDate, String language, String webSiteUrl, String documentUrl, String documentType, Boolean docIsDownloaded, Date downloadDate, Date lastAccessedDate, String docFilePath, Boolean isSeries, String size, Long sizeBytes, String thumbnailUrl, Boolean thumbnailIsDownloaded, String thumbnailFilePath, String thumbnailLandscapeUrl, Float rating, Integer userRating, Boolean keepLocal, Integer topicId, String seriesParent, Integer seriesSortOrder, Integer categoryId, String categoryName, Integer curriculumId, String curriculumName, String tagsSerialized, String streamUrl, String subtitlesJson, Integer docAuthId, String responsiveUrl, String documentTypeKey, String externalResourceUrl, String server, Date approvalDate, Date creationDate, Integer numComments) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.author = author;
        this.copyrightHolder = copyrightHolder;
        this.publishDate = publishDate;
        this.language = language;
        this.webSiteUrl = webSiteUrl;
        this.documentUrl = documentUrl;
        this.documentType = documentType;
        this.docIsDownloaded = docIsDownloaded;
        this.downloadDate = downloadDate;
        this.lastAccessedDate = lastAccessedDate;
        this.docFilePath = docFilePath;
        this.isSeries = isSeries;
        this.size = size;
        this.sizeBytes = sizeBytes;
        this.thumbnailUrl = thumbnailUrl;
        this.thumbnailIsDownloaded = thumbnailIsDownloaded;
        this.thumbnailFilePath = thumbnailFilePath;
        this.thumbnailLandscapeUrl = thumbnailLandscapeUrl;
        this.rating = rating;
        this.userRating = userRating;
        this.keepLocal = keepLocal;
        this.topicId = topicId;
        this.seriesParent = seriesParent;
        this.seriesSortOrder = seriesSortOrder;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.curriculumId = curriculumId;
        this.curriculumName = curriculumName;
        this.tagsSerialized = tagsSerialized;
        this.streamUrl = streamUrl;
        this.subtitlesJson = subtitlesJson;
        this.docAuthId = docAuthId;
        this.responsiveUrl = responsiveUrl;
        this.documentTypeKey = documentTypeKey;
        this.externalResourceUrl = externalResourceUrl;
        this.server = server;
        this.approvalDate = approvalDate;
        this.creationDate = creationDate;
        this.numComments = numComments;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getWebSiteUrl() {
        return webSiteUrl;
    }

    public void setWebSiteUrl(String webSiteUrl) {
        this.webSiteUrl = webSiteUrl;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    public void setDocumentUrl(String documentUrl) {
        this.documentUrl = documentUrl;
    }

    public String getDocumentType() {
        // For key "other", the URL's extension is more specific than the server's media type
        // label. For example, "files/notes.docx" reports "docx". If the URL gives no extension, or
        // documentUrl is null, the stored documentType is returned.
        if ("other".equals(getDocumentTypeKey())) {
            String extension = getFileExtension();
            if (!TextUtils.isEmpty(extension)) {
                return extension;
            }
        }

        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public Boolean getIsSeries() {
        return isSeries;
    }

    public void setIsSeries(Boolean isSeries) {
        this.isSeries = isSeries;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Boolean getThumbnailIsDownloaded() {
        return thumbnailIsDownloaded;
    }

    public void setThumbnailIsDownloaded(Boolean thumbnailIsDownloaded) {
        this.thumbnailIsDownloaded = thumbnailIsDownloaded;
    }

    public String getThumbnailFilePath() {
        return thumbnailFilePath;
    }

    public void setThumbnailFilePath(String thumbnailFilePath) {
        this.thumbnailFilePath = thumbnailFilePath;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public Boolean getKeepLocal() {
        return keepLocal;
    }

    public void setKeepLocal(Boolean keepLocal) {
        this.keepLocal = keepLocal;
    }

    public Integer getTopicId() {
        return topicId;
    }

    public void setTopicId(Integer topicId) {
        this.topicId = topicId;
    }

    public String getSeriesParent() {
        return seriesParent;
    }

    public void setSeriesParent(String seriesParent) {
        this.seriesParent = seriesParent;
    }

    public Integer getSeriesSortOrder() {
        return seriesSortOrder;
    }

    public void setSeriesSortOrder(Integer seriesSortOrder) {
        this.seriesSortOrder = seriesSortOrder;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public Integer getDocAuthId() {
        return docAuthId;
    }

    public void setDocAuthId(Integer docAuthId) {
        this.docAuthId = docAuthId;
    }

    public String getResponsiveUrl() {
        return responsiveUrl;
    }

    public void setResponsiveUrl(String responsiveUrl) {
        this.responsiveUrl = responsiveUrl;
    }

    public String getDocumentTypeKey() {
        return documentTypeKey;
    }

    public void setDocumentTypeKey(String documentTypeKey) {
        this.documentTypeKey = documentTypeKey;
    }

    // the original doc ID on the server (the part before the server key)
    public String getOrigId() {
        // Splits the composite id at every dash and keeps the first piece, so "42-main" gives
        // "42". A null id throws.
        return this.id.split("-")[0];
    }

    public String getIdOnServer() {
        return getOrigId();
    }

    public String getOrigServer() {
        // Takes the piece between the first and second dash, so "42-main" gives "main". An id with
        // no dash has only one piece, and index 1 then throws. A server key that itself holds a
        // dash comes back only up to that dash.
        return this.id.split("-")[1];
    }

    public boolean isDownloaded() {
        // The stored flag can be null when no value was ever set, so null counts as not
        // downloaded.
        if (null == this.docIsDownloaded) {
            return false;
        } else {
            return this.docIsDownloaded;
        }
    }

    public String getLastAccessedDisplay(Resources r) {
        // A document never opened shows the localized "never" string instead of a relative time.
        if (lastAccessedDate == null) {
            return r.getString(R.string.never);
        }

        Date now = new Date();
        // Rounds to whole minutes against the current clock, so an access 90 seconds ago reads as
        // about one minute ago in the device locale.
        return DateUtils.getRelativeTimeSpanString(lastAccessedDate.getTime(),
                now.getTime(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public String computeLocalFilename() {

        // Starts from the URL's extension, which may be null (no URL), "" (no dot in the last path
        // part) or a real suffix.
        String extension = getFileExtension();
        String docType = getDocumentTypeKey();
        if (null != docType) {
            // A responsive document is always saved as HTML, whatever the URL ends with, because
            // the "html" set here wins over the URL's extension.
            if (docType.equalsIgnoreCase("responsive")) {
                extension = "html";
            }
            // The type key fills in an extension only when the URL gave none. For example, a video
            // whose URL is "stream/9" is saved as "doc_<id>.mp4".
            if (TextUtils.isEmpty(extension)) {
                if (docType.equalsIgnoreCase("pdf")) {
                    extension = "pdf";
                } else if (docType.equalsIgnoreCase("video")) {
                    extension = "mp4";
                }
            }
        }
        // Lower-cases the extension so "a/B.PDF" with id "42-main" becomes "doc_42-main.pdf". With
        // no extension the name is just "doc_42-main". The id, with its server suffix, keeps files
        // from different servers apart.
        if (null != extension && extension.length() > 0) {
            return "doc_" + this.id + "." + extension.toLowerCase();
        } else {
            return "doc_" + this.id;
        }
    }

    public String getPublishDateAsString() {
        // An unset date gives "" rather than null, so the result can be placed straight into text.
        if (null != getPublishDate()) {
            return dtFmt.format(getPublishDate());
        } else {
            return "";
        }
    }

    public void setPublishDateFromString(String stringValue) {
        try {
            // Keeps only the first three fraction digits, because the pattern's SSS reads
            // milliseconds. For example, ".123456+0000" becomes ".123+0000". Any failure,
            // including a null string or text that does not match the pattern, leaves the current
            // date unchanged.
            setPublishDate(dtFmt.parse(stringValue.replaceFirst("(\\.\\d{3})\\d+", "$1")));
        } catch (Exception e) {
            // we didnt parse,. so dont set date
        }
    }

    public void setApprovalDateFromString(String stringValue) {
        try {
            // Same trimming and silent failure as the publish date, stored into approvalDate.
            setApprovalDate(dtFmt.parse(stringValue.replaceFirst("(\\.\\d{3})\\d+", "$1")));
        } catch (Exception e) {
            // we didnt parse,. so dont set date
        }
    }

    public void setCreationDateFromString(String stringValue) {
        try {
            // Same trimming and silent failure as the publish date, stored into creationDate.
            setCreationDate(dtFmt.parse(stringValue.replaceFirst("(\\.\\d{3})\\d+", "$1")));
        } catch (Exception e) {
            // we didnt parse,. so dont set date
        }
    }

    public String getListViewThumbnailUrl() {
        // The list view prefers the landscape image and returns it without checking it for the
        // default placeholder.
        if (!TextUtils.isEmpty(getThumbnailLandscapeUrl())) {
            return getThumbnailLandscapeUrl();
        }
        String thumbUrl = null;
        if (!TextUtils.isEmpty(getThumbnailUrl())) {
            // A portrait thumbnail that points at the server's default image yields null, so the
            // caller falls back to its own placeholder. It does not go on to try anything else.
            if (getThumbnailUrl().contains("documents/default.")) {
                // if the default image for docs in case defined as image, show our color/image instead
                thumbUrl = null;
            } else {
                thumbUrl = getThumbnailUrl();
            }
        }
        // Null when neither URL is usable. Callers must handle null, not an empty string.
        return thumbUrl;
    }

    public String getPortraitThumbnailUrl() {
        // The reverse order of getListViewThumbnailUrl: the portrait image comes first, and
        // landscape is used only when no portrait URL exists at all.
        String thumbUrl = null;
        if (!TextUtils.isEmpty(getThumbnailUrl())) {
            // A default portrait image gives null even when a landscape URL is present, because
            // the landscape branch is the else of the non-empty check.
            if (getThumbnailUrl().contains("documents/default.")) {
                thumbUrl = null;
            } else {
                thumbUrl = getThumbnailUrl();
            }
        } else if (!TextUtils.isEmpty(getThumbnailLandscapeUrl())) {
            thumbUrl = getThumbnailLandscapeUrl();
        }
        return thumbUrl;
    }

    public Integer getImageOverride() {
        // Only an exact, case-sensitive match on this one curriculum name gets a bundled
        // background drawable. Every other document, and a null name, returns null.
        if ((getCurriculumName() != null) && (getCurriculumName().equals("Compassion Core Curriculum"))) {
            return R.drawable.bg_core_curriculum;
        } else {
            return null;
        }
    }

    public boolean hasImageOverride() {
        // True exactly when getImageOverride returns a drawable id.
        if (getImageOverride() != null) {
            return true;
        }
        return false;
    }

    public List<String> getTagsList() {
        // Null and empty both give a new empty, modifiable list, never null.
        if (tagsSerialized == null || tagsSerialized.isEmpty()) {
            return new ArrayList<String>();
        }
        List<String> rvl = new ArrayList<>();

        // Entries are separated by "|". Each entry is "-<id>--<name>", so splitting at "--" leaves
        // the dash-prefixed id at index 0 and the name at index 1.
        String[] tagsArray = tagsSerialized.split("\\|");

        for (String tagId_Name : tagsArray) {
            String[] id_Name = tagId_Name.split("--");

            List<String> items = Arrays.asList(id_Name);
            try {
                // For "-5--Math|-7--Art", this collects ["Math", "Art"]. An entry with no "--",
                // such as "-5", has no index 1; the catch then adds the raw "-5" instead of
                // dropping it.
                rvl.add(items.get(1));
            } catch (IndexOutOfBoundsException x) {
                Log.w(TAG, "Error un-serializing tag", x);
                if (items.size() > 0) {
                    rvl.add(items.get(0));
                }
            }
        }

        return rvl;

    }

    public String getTagId(String tagName) {

        if (tagsSerialized == null) {
            return null;
        }
        String[] tagsArray = tagsSerialized.split("\\|");

        for (String tagId_Name : tagsArray) {
            String[] id_Name = tagId_Name.split("--");

            List<String> items = Arrays.asList(id_Name);
            // Only entries that split into exactly two parts count, so a name that itself holds
            // "--" can never be matched.
            if ((items.size() == 2) && (items.get(1).equals(tagName))) {
                // Removes the leading dash of the stored id, so "-5--Math" asked for "Math"
                // returns "5". This also removes any other dash in the id.
                return items.get(0).replace("-", "");
            }
        }

        return null;
    }

    public String getTagName(String tagId) {

        if (tagsSerialized == null) {
            return null;
        }
        String[] tagsArray = tagsSerialized.split("\\|");

        for (String tagId_Name : tagsArray) {
            String[] id_Name = tagId_Name.split("--");

            List<String> items = Arrays.asList(id_Name);
            if ((items.size() == 2) && ((items.get(0).replace("-", "").equals(tagId)))) {
                return items.get(1);
            }
        }

        return null;
    }

    public String getVideoUrl() {
        // Picks the first usable source in order: the downloaded local file, then the stream URL,
        // then the document URL.
        String videoUrl = null;
        if (isDownloaded() && !TextUtils.isEmpty(getDocFilePath())) {
            videoUrl = getDocFilePath();
        }
        if ((videoUrl == null) && !TextUtils.isEmpty(streamUrl)) {
            videoUrl = streamUrl;
        }
        if ((videoUrl == null) && !TextUtils.isEmpty(documentUrl)) {
            videoUrl = documentUrl;
        }
        // Never returns null. With no source at all the result is "", which isStreaming then
        // reports as streaming because it holds no slash.
        if (videoUrl == null) {
            videoUrl = "";
        }
        return videoUrl;
    }

    public boolean isStreaming() {
        String streamURL = getVideoUrl();
        // Counts as streaming when the URL is on the hosted player's domain or has no slash at
        // all, like a bare identifier. A downloaded local path or an ordinary web URL holds
        // slashes, so it is not streaming unless it is on that domain.
        return ((streamURL != null) && (streamURL.contains("player.vimeo.com") || !streamURL.contains("/")));
    }

    /**
     * Takes the text after the last dot of the document URL and drops any query string, e.g.
     * "a/b.mp4?t=1" gives "mp4". A URL whose last path part has no dot gives "", even where the
     * host name has one; a URL with neither dot nor slash is returned whole.
     */
    public String getFileExtension() {
        String docUrl = getDocumentUrl();
        if (null != docUrl) {
            String extension = docUrl.substring(docUrl.lastIndexOf(".")+1);
            if (extension.contains("?")) {
                extension = extension.substring(0, extension.indexOf("?"));
            }
            if (extension.contains("/")) {
                extension = "";
            }
            return extension;
        } else {
            return null;
        }
    }

    //*************************************************************************
    // copies attributes from the JSON object into this object
    //*************************************************************************
    public void loadAttributesFromJsonObject(JSONObject jsonObject, String serverKey, DaoSession daoSession) {
        try {
            if (jsonObject.has("id")) {
                // Adds the server key, so "42" from server "main" is stored as "42-main". Rows
                // from different servers therefore never share an id.
                setId(jsonObject.getString("id") + "-" + serverKey);
            }
            if (jsonObject.has("title")) {
                setTitle(jsonObject.getString("title"));
            }
            if (jsonObject.has("description")) {
                setDescription(jsonObject.getString("description"));
            }
            if (jsonObject.has("thumbnail_114")) {
                setThumbnailUrl(jsonObject.getString("thumbnail_114"));
            }
            if (jsonObject.has("thumbnail_landscape")) {
                setThumbnailLandscapeUrl(jsonObject.getString("thumbnail_landscape"));
            }
            if (jsonObject.has("is_series")) {
                setIsSeries(jsonObject.getBoolean("is_series"));
            }

            if (jsonObject.has("url")) {
                String s = jsonObject.getString("url");
                if ((!TextUtils.isEmpty(s)) && (!s.equals("null"))) {
                    setDocumentUrl(s);
                } else {
                    setDocumentUrl(null);
                }
            }
            if (jsonObject.has("publish_date")) {
                setPublishDateFromString(jsonObject.getString("publish_date"));
            }
            if (jsonObject.has("author")) {
                String s = jsonObject.getString("author");
                if ((!TextUtils.isEmpty(s)) && (!s.equals("null"))) {
                    setAuthor(s);
                } else {
                    setAuthor("");
                }
            }
            if (jsonObject.has("copyright_holder")) {
                String s = jsonObject.getString("copyright_holder");
                if ((!TextUtils.isEmpty(s)) && (!s.equals("null"))) {
                    setCopyrightHolder(s);
                } else {
                    setCopyrightHolder("");
                }
            }
            // note comes from server as "media_type", stored as documentType
            if (jsonObject.has("media_type")) {
                String s = jsonObject.getString("media_type");
                if ((!TextUtils.isEmpty(s)) && (!s.equals("null"))) {
                    setDocumentType(s);
                } else {
                    setDocumentType("");
                }
            }

            // note comes from server as "media_type_key"
            if (jsonObject.has("media_type_key")) {
                String s = jsonObject.getString("media_type_key");
                if ((!TextUtils.isEmpty(s)) && (!s.equals("null"))) {
                    setDocumentTypeKey(s);
                } else {
                    setDocumentTypeKey("");
                }
            }
            if (jsonObject.has("lang")) {
                String s = jsonObject.getString("lang");
                if ((!TextUtils.isEmpty(s)) && (!s.equals("null"))) {
                    setLanguage(s);
                } else {
                    setLanguage("");
                }
            }
            if (jsonObject.has("size")) {
                String s = jsonObject.getString("size");
                if ((!TextUtils.isEmpty(s)) && (!s.equals("null"))) {
                    setSize(s);
                } else {
                    setSize("");
                }
            }
            if (jsonObject.has("size_bytes")) {
                // optLong gives 0 when the value is not a number, rather than throwing and ending
                // the load.
                setSizeBytes(jsonObject.optLong("size_bytes",0));
            }
            // the description may come as either "description" or "desc", so look for both
            if (jsonObject.has("desc")) {
                // Read after "title", so when both keys are present "desc" overwrites the
                // "description" set earlier.
                setDescription(jsonObject.getString("desc"));
            }
            if (jsonObject.has("web_url")) {
                setWebSiteUrl(jsonObject.getString("web_url"));
            }
            if (jsonObject.has("topic_id")) {
                setTopicId(jsonObject.getInt("topic_id"));
            }
            if (jsonObject.has("rating")) {
                String rating = jsonObject.getString("rating");
                if ((!TextUtils.isEmpty(rating)) && (!rating.equals("null"))) {
                    // A value that is not numeric text makes Float.valueOf throw
                    // NumberFormatException. That exception is not a JSONException, so the catch
                    // below does not cover it.
                    setRating(Float.valueOf(jsonObject.getString("rating")));
                }
            }
            if (jsonObject.has("prev_images")) {
                previewImages = new ArrayList<>();
                JSONArray arrImages = jsonObject.getJSONArray("prev_images");
                for (int i = 0; i < arrImages.length(); i++) {
                    previewImages.add(arrImages.getString(i));
                }
            }
            if (jsonObject.has("category")) {
                // A category or curriculum object must carry both id and name; if either is
                // missing, getInt or getString throws and the rest of the load stops.
                JSONObject jCategory = jsonObject.getJSONObject("category");
                setCategoryId(jCategory.getInt("id"));
                setCategoryName(jCategory.getString("name"));
            }
            if (jsonObject.has("curriculum")) {
                JSONObject jCurriculum = jsonObject.getJSONObject("curriculum");
                setCurriculumId(jCurriculum.getInt("id"));
                setCurriculumName(jCurriculum.getString("name"));
            }
            if (jsonObject.has("tags")) {

                JSONArray jArr = jsonObject.getJSONArray("tags");

                // Packs the tags into the format described above. For example,
                // [{id:5,name:"Math"},{id:7,name:"Art"}] becomes "-5--Math|-7--Art". An empty
                // array gives "".
                StringBuilder data = new StringBuilder();
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject obj = (JSONObject) jArr.get(i);
                    // Tags without a name are skipped. A named tag with no id throws, because
                    // getString is used for the id.
                    if (obj.has("name")) {
                        if (data.length() > 0) {
                            data.append("|");
                        }
                        data.append("-").append(obj.getString("id")).append("--").append(obj.getString("name"));
                    }
                }
                tagsSerialized = data.toString();

            }
            // only if this document is a series, grab the series docs full
            if (jsonObject.has("series_docs_full") && Boolean.TRUE.equals(getIsSeries())) {

                // Works only because is_series is read earlier in this method. Moving that block
                // below here would skip the children for a series loaded into a fresh object.
                JSONArray jArr = jsonObject.getJSONArray("series_docs_full");
                seriesDocuments = new ArrayList<>();
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject object = jArr.getJSONObject(i);
                    // Looks up the child by server and composite id, so an existing row is
                    // updated, not duplicated. This is the only place in the method where
                    // daoSession is used, so a null session throws only for series records.
                    Document d = daoSession.getDocumentDao().queryBuilder().
                            where(DocumentDao.Properties.Server.eq(serverKey),
                                    DocumentDao.Properties.Id.eq(object.getString("id") + "-" + serverKey)).
                            unique();
                    if (d == null) {
                        d = new Document();
                    }
                    // A recursive call, so each child gets the same parsing and id suffix, and a
                    // child that is itself a series loads its own children.
                    d.loadAttributesFromJsonObject(object, serverKey, daoSession);

                    // store each series document in the doc table
                    daoSession.getDocumentDao().insertOrReplaceInTx(d);

                    seriesDocuments.add(d);
                }
            }
            if (jsonObject.has("series_parent")) {
                String s = jsonObject.getString("series_parent");
                if ((!TextUtils.isEmpty(s)) && (!s.equals("null"))) {
                    setSeriesParent(s);
                } else {
                    setSeriesParent(null);
                }
            }
            if (jsonObject.has("series_sort_order")) {
                // optInt gives 0 for a non-numeric value. The same holds for auth_id below.
                setSeriesSortOrder(jsonObject.optInt("series_sort_order"));
            }
            if (jsonObject.has("stream_url")) {
                String s = jsonObject.getString("stream_url");
                if ((!TextUtils.isEmpty(s)) && (!s.equals("null"))) {
                    setStreamUrl(s);
                } else {
                    setStreamUrl(null);
                }
            }

            // A JSON null here leaves any earlier subtitles in place instead of clearing them.
            if (jsonObject.has("video_subtitles") && !jsonObject.isNull("video_subtitles")) {
                setSubtitlesJson(jsonObject.getJSONArray("video_subtitles").toString());
            }
            if (jsonObject.has("auth_id")) {
                setDocAuthId(jsonObject.optInt("auth_id"));
            }
            if (jsonObject.has("responsive_version_url")) {
                String s = jsonObject.getString("responsive_version_url");
                if ((!TextUtils.isEmpty(s)) && (!s.equals("null"))) {
                    setResponsiveUrl(s);
                } else {
                    setResponsiveUrl(null);
                }
            }
            if (jsonObject.has("external_resource_link")) {
                String s = jsonObject.getString("external_resource_link");
                if ((!TextUtils.isEmpty(s)) && (!s.equals("null"))) {
                    setExternalResourceUrl(s);
                } else {
                    setExternalResourceUrl(null);
                }
            }
            if (jsonObject.has("approval_date")) {
                setApprovalDateFromString(jsonObject.getString("approval_date"));
            }
            if (jsonObject.has("creation_date")) {
                setCreationDateFromString(jsonObject.getString("creation_date"));
            }
            if (jsonObject.has("comment_count")) {
                setNumComments(jsonObject.getInt("comment_count"));
            }
            // Set last, so it runs only if no JSONException occurred. After a failure, the fields
            // parsed before the error keep their new values, later ones are untouched, and server
            // is not updated.
            setServer(serverKey);
        } catch (JSONException e) {
            // Catches only JSONException. The error is logged and the object is left partly
            // updated.
            Log.e(TAG, "", e);
        }
    }

    public boolean fromCurrentServer(Context ctx) {
        // Takes the server key from the id, not from the server field, so it relies on the id
        // having its dash suffix. The result is true only when that key maps to the same domain as
        // the app's current server.
        String myServerDomain = APIUtility.getServerDomain(getOrigServer());
        String currentServerDomain = APIUtility.getServerDomain(ctx);
        if (myServerDomain.equals(currentServerDomain)) {
            return true;
        } else {
            return false;
        }

    }

    public boolean hasResponsiveVersion() {
        return (getResponsiveUrl() != null && getResponsiveUrl().length() > 0);
    }

    public String downloadedSubtitlesPath(Context c, String lang_code) {
        // The app's own external downloads folder, which is where getTracksHtml expects to find
        // subtitle files.
        File dir = c.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        return downloadedSubtitlesPath(dir, lang_code);
    }

    public String downloadedSubtitlesPath(File dir, String lang_code) {
        // The name joins the composite id and the language code. For example, id "42-main" with
        // "es" gives "doc_42-main_subs_es.vtt", so subtitles from different servers and languages
        // never share a file.
        String fileName = "doc_" + this.id + "_subs_" + lang_code + ".vtt";
        File file = new File(dir, fileName);
        return file.getAbsolutePath();
    }

    public String getTracksHtml(Context context) {
        // With no subtitle data the result is "", so the result can always be added to the page
        // markup.
        if (subtitlesJson == null || subtitlesJson.isEmpty()) {
            return "";
        }

        try {
            JSONArray jsonArray = new JSONArray(getSubtitlesJson());

            String tracks = "";

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);

                // The label comes from whatever CountryUtility returns for the code. The file path
                // is built from the raw code, so it matches the name that downloadedSubtitlesPath
                // gives.
                String srclang =  CountryUtility.getNativeFromLanguageCode(json.getString("language_code"));

                String trackSrc = downloadedSubtitlesPath(context, json.getString("language_code"));

                String track = "<track kind=\"subtitles\" srclang=\"" + srclang + "\" src=\"file://" + trackSrc + "\">";

                tracks = tracks.concat(track);
            }

            return tracks;
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON, or an entry with no language_code, drops every track and returns "",
            // not a partial list.
            return "";
        }
    }

    public Boolean getDocIsDownloaded() {
        return docIsDownloaded;
    }

    public void setDocIsDownloaded(Boolean docIsDownloaded) {
        this.docIsDownloaded = docIsDownloaded;
    }

    public String getDocFilePath() {
        return docFilePath;
    }

    public void setDocFilePath(String docFilePath) {
        this.docFilePath = docFilePath;
    }

    public String getSubtitlesJson() {
        return subtitlesJson;
    }

    public void setSubtitlesJson(String subtitlesJson) {
        this.subtitlesJson = subtitlesJson;
    }

    public String getExternalResourceUrl() {
        return externalResourceUrl;
    }

    public void setExternalResourceUrl(String externalResourceUrl) {
        this.externalResourceUrl = externalResourceUrl;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public Date getApprovalDate() {
        return approvalDate;
    }

    public void setApprovalDate(Date approvalDate) {
        this.approvalDate = approvalDate;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Integer getNumComments() {
        return numComments;
    }

    public void setNumComments(Integer numComments) {
        this.numComments = numComments;
    }

    public String getThumbnailLandscapeUrl() {
        return thumbnailLandscapeUrl;
    }

    public void setThumbnailLandscapeUrl(String thumbnailLandscapeUrl) {
        this.thumbnailLandscapeUrl = thumbnailLandscapeUrl;
    }

    public String getCopyrightHolder() {
        return copyrightHolder;
    }

    public void setCopyrightHolder(String copyrightHolder) {
        this.copyrightHolder = copyrightHolder;
    }

    public String getTagsSerialized() {
        return tagsSerialized;
    }

    public void setTagsSerialized(String tagsSerialized) {
        this.tagsSerialized = tagsSerialized;
    }

    public Date getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    public Date getLastAccessedDate() {
        return lastAccessedDate;
    }

    public void setLastAccessedDate(Date lastAccessedDate) {
        this.lastAccessedDate = lastAccessedDate;
    }

    public Integer getUserRating() {
        return userRating;
    }

    public void setUserRating(Integer userRating) {
        this.userRating = userRating;
    }

    public Long getSizeBytes() {
        return sizeBytes;
    }

    public void setSizeBytes(Long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public Integer getCurriculumId() {
        return curriculumId;
    }

    public void setCurriculumId(Integer curriculumId) {
        this.curriculumId = curriculumId;
    }

    public String getCurriculumName() {
        return curriculumName;
    }

    public void setCurriculumName(String curriculumName) {
        this.curriculumName = curriculumName;
    }
}

/*
 * Built by ReadController from a BookChapterBean's title, id and flag. The title also serves as
 * the cache key for the chapter's text, and items are handed to the listener when their content
 * has to be loaded.
 */
package app.reader.core.widget.page;

/**
 * One catalogue row of the reader: url is the stored chapter id, chapterId the chapter's flag
 * (the content request's last argument).
 */
public class ChapterItem {
    public String title;
    public String url;
    public String chapterId;

    public ChapterItem(String title, String url, String chapterId) {
        this.title = title;
        this.url = url;
        this.chapterId = chapterId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Changing the title also changes which cached file the chapter's text is looked up under.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getChapterId() {
        return chapterId;
    }
}

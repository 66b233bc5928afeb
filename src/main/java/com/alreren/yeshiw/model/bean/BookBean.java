/*
 * Read-only record of a book's server fields. It has getters but no setters or constructor, so its
 * values are set from outside the methods shown. Its sixteen fields match the first sixteen of
 * CollBookBean by name and type.
 */
package com.alreren.yeshiw.model.bean;

/**
 * A book as the server sends it (block, search, classify list, article).
 */
public class BookBean {
    private String id;
    private String cid;
    private String title;
    private String author;
    private String introduction;
    private String image;
    private String local_image;
    private int full; // 0 连载, 1 完本
    private String flag;
    private String status;
    /**
     * Held as a String, like reading, word_len and last_chapter_sort, so any arithmetic needs
     * parsing first and must handle null.
     */
    private String chapter_total;
    private String reading;
    private String word_len;
    private String update_time;
    private String last_chapter_name;
    private String last_chapter_sort;

    public String getId() {
        return id;
    }

    public String getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getImage() {
        return image;
    }

    public String getLocal_image() {
        return local_image;
    }

    /**
     * Returns 0 when the field was never set, the same as the 0 value in the field comment.
     */
    public int getFull() {
        return full;
    }

    public String getFlag() {
        return flag;
    }

    public String getStatus() {
        return status;
    }

    public String getChapter_total() {
        return chapter_total;
    }

    public String getReading() {
        return reading;
    }

    public String getWord_len() {
        return word_len;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getLast_chapter_name() {
        return last_chapter_name;
    }

    public String getLast_chapter_sort() {
        return last_chapter_sort;
    }
}

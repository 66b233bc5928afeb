/*
 * Shelf entry for a book: the server fields of BookBean plus local state (last read time,
 * new-chapter and local flags) and the book's chapter list. It implements Parcelable so a whole
 * book, chapters included, can travel in an Intent or Bundle. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them, because a Parcel holds values without
 * names. Everything else is plain getters and setters.
 */
package com.alreren.yeshiw.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A book on the shelf. Its chapters travel with it (also through the Parcel) but are stored in
 * the chapter table, not in the book row.
 */
public class CollBookBean implements Parcelable {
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
    private String chapter_total;
    private String reading;
    private String word_len;
    private String update_time;
    private String last_chapter_name;
    private String last_chapter_sort;
    private String lastRead; // yyyy-MM-dd'T'HH:mm:ss
    private boolean isUpdate; // 有新章节
    private boolean isLocal; // 本地书籍
    /**
     * Null means no chapter list has been attached, and the Parcel keeps that distinct from an
     * empty list.
     */
    private List<BookChapterBean> bookChapters;

    /**
     * Builds an empty book to be filled through the setters; every String starts null, full starts
     * at 0, and isUpdate and isLocal start false.
     */
    public CollBookBean() {
    }

    /**
     * Reads the fields back in the same order writeToParcel wrote them; adding, removing or
     * reordering a field in one method without the other shifts every later read.
     */
    protected CollBookBean(Parcel in) {
        id = in.readString();
        cid = in.readString();
        title = in.readString();
        author = in.readString();
        introduction = in.readString();
        image = in.readString();
        local_image = in.readString();
        full = in.readInt();
        flag = in.readString();
        status = in.readString();
        chapter_total = in.readString();
        reading = in.readString();
        word_len = in.readString();
        update_time = in.readString();
        last_chapter_name = in.readString();
        last_chapter_sort = in.readString();
        lastRead = in.readString();
        // Booleans travel as one byte each, and any non-zero byte reads as true.
        isUpdate = in.readByte() != 0;
        isLocal = in.readByte() != 0;
        // A size of -1 leaves bookChapters null, 0 gives an empty list, and 3 reads twelve
        // strings, four per chapter.
        int size = in.readInt();
        if (size >= 0) {
            bookChapters = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Each chapter is read as id, title, flag, bookId, mirroring the write loop below.
                BookChapterBean chapter = new BookChapterBean();
                chapter.setId(in.readString());
                chapter.setTitle(in.readString());
                chapter.setFlag(in.readString());
                chapter.setBookId(in.readString());
                bookChapters.add(chapter);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(cid);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(introduction);
        dest.writeString(image);
        dest.writeString(local_image);
        dest.writeInt(full);
        dest.writeString(flag);
        dest.writeString(status);
        dest.writeString(chapter_total);
        dest.writeString(reading);
        dest.writeString(word_len);
        dest.writeString(update_time);
        dest.writeString(last_chapter_name);
        dest.writeString(last_chapter_sort);
        dest.writeString(lastRead);
        // True is written as 1 and false as 0, matching the != 0 test on read.
        dest.writeByte((byte) (isUpdate ? 1 : 0));
        dest.writeByte((byte) (isLocal ? 1 : 0));
        // -1 keeps "no chapters loaded" apart from an empty list
        if (bookChapters == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(bookChapters.size());
            // Each element is dereferenced here, so the list must hold no null chapters.
            for (BookChapterBean chapter : bookChapters) {
                dest.writeString(chapter.getId());
                dest.writeString(chapter.getTitle());
                dest.writeString(chapter.getFlag());
                dest.writeString(chapter.getBookId());
            }
        }
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Every Parcelable needs a static CREATOR field; Android finds it by name to rebuild instances
     * on the receiving side.
     */
    public static final Creator<CollBookBean> CREATOR = new Creator<CollBookBean>() {
        @Override
        public CollBookBean createFromParcel(Parcel in) {
            return new CollBookBean(in);
        }

        @Override
        public CollBookBean[] newArray(int size) {
            return new CollBookBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLocal_image() {
        return local_image;
    }

    public void setLocal_image(String local_image) {
        this.local_image = local_image;
    }

    public int getFull() {
        return full;
    }

    public void setFull(int full) {
        this.full = full;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getChapter_total() {
        return chapter_total;
    }

    public void setChapter_total(String chapter_total) {
        this.chapter_total = chapter_total;
    }

    public String getReading() {
        return reading;
    }

    public void setReading(String reading) {
        this.reading = reading;
    }

    public String getWord_len() {
        return word_len;
    }

    public void setWord_len(String word_len) {
        this.word_len = word_len;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getLast_chapter_name() {
        return last_chapter_name;
    }

    public void setLast_chapter_name(String last_chapter_name) {
        this.last_chapter_name = last_chapter_name;
    }

    public String getLast_chapter_sort() {
        return last_chapter_sort;
    }

    public void setLast_chapter_sort(String last_chapter_sort) {
        this.last_chapter_sort = last_chapter_sort;
    }

    public String getLastRead() {
        return lastRead;
    }

    public void setLastRead(String lastRead) {
        this.lastRead = lastRead;
    }

    public boolean getIsUpdate() {
        return isUpdate;
    }

    /**
     * Only a stored flag; nothing in this class sets it from chapter data.
     */
    public void setIsUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public boolean getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    /**
     * Returns the stored list itself, so changes made through it change this book.
     */
    public List<BookChapterBean> getBookChapters() {
        return bookChapters;
    }

    /**
     * Keeps the given list by reference; passing null makes the next Parcel write a -1 size.
     */
    public void setBookChapters(List<BookChapterBean> bookChapters) {
        this.bookChapters = bookChapters;
    }
}

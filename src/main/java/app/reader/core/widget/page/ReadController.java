/*
 * The controller behind the page view. refreshChapters builds the catalogue from the book and
 * opens a chapter. openChapter reads the chapter's text from the cache and pages it, or clears the
 * pages and asks the listener to load it. The host then calls refreshPage once the text is saved,
 * or showLoadError. nextPage and prevPage move within the pages and cross into neighbouring
 * chapters. Setting changes are stored in AppConfig and trigger a repage or a repaint, and draw
 * renders only from the current state. The listener must be set before refreshChapters, and
 * onSizeChanged must supply the view's size, which may still be zero at construction.
 */
package app.reader.core.widget.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.alreren.yeshiw.R;
import com.alreren.yeshiw.model.bean.BookChapterBean;
import com.alreren.yeshiw.model.bean.BookRecordBean;
import com.alreren.yeshiw.model.bean.CollBookBean;
import com.alreren.yeshiw.widgets.page.PageView;

import java.util.ArrayList;
import java.util.List;

import app.reader.core.data.BookDataManager;
import app.reader.core.util.AppConfig;
import app.reader.core.util.DensityUtil;
import app.reader.core.util.FormatUtil;
import app.reader.core.utils.BookCache;

/**
 * Pages a book's chapters to the PageView's size and draws the current page.
 */
public class ReadController {
    // Same order as ReadStyleAdapter's swatches.
    public static final int[] STYLE_COLORS = {R.color.nb_read_bg_5, R.color.nb_read_bg_1, R.color.nb_read_bg_2,
            R.color.nb_read_bg_3, R.color.nb_read_bg_4};

    public PageView pageView;
    public Context context;
    public CollBookBean book;
    public ReadListener readListener;
    public List<ChapterItem> chapterItems = new ArrayList<>();
    /**
     * Index into chapterItems of the chapter being shown.
     */
    public int chapter;
    // -1 until paged means the last page
    public int pageIndex;
    // 0 shown, 1 loading, 2 loading failed
    public int loadState;
    // the current chapter's text, null while it is not cached
    public String content;
    /**
     * Each inner list holds the lines of one page. The list is empty while a chapter loads or
     * before the size is known.
     */
    public List<List<String>> pages = new ArrayList<>();
    // lines of the chapter title at the top of page 0
    public int titleLines;
    /**
     * In pixels, taken from the view. While either is zero, paginate produces no pages.
     */
    public int width, height;
    public int textSize, pageStyle;
    public boolean nightMode;
    public int batteryLevel = 100;
    /**
     * padding is the side margin. infoHeight is the height of both the top band (chapter title)
     * and the bottom band (time, page number, battery). bgColor is set by applyColors.
     */
    public int padding, infoHeight, bgColor;
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ReadController(PageView pageView, CollBookBean book) {
        this.pageView = pageView;
        this.context = pageView.getContext();
        this.book = book;
        // Before layout these are usually zero; onSizeChanged repages with the real size. At
        // density 2, padding becomes 32 px and infoHeight 64 px.
        width = pageView.getWidth();
        height = pageView.getHeight();
        padding = DensityUtil.dp2px(context, 16);
        infoHeight = DensityUtil.dp2px(context, 32);
        titlePaint.setFakeBoldText(true);
        infoPaint.setTextSize(DensityUtil.dp2px(context, 12));
        textSize = AppConfig.getInstance().getTextSize();
        pageStyle = AppConfig.getInstance().getPageStyle();
        nightMode = AppConfig.getInstance().isNightMode();
        applyTextSize();
        applyColors();
    }

    public void setReadListener(ReadListener readListener) {
        this.readListener = readListener;
    }

    public CollBookBean getBook() {
        return book;
    }

    public int getCurrentPosition() {
        return chapter;
    }

    public int getLoadState() {
        return loadState;
    }

    /**
     * Builds the catalogue from the book's chapters and opens the chapter being read, else the
     * saved position, else chapter 0. It opens before reporting, so a jump made by the listener wins.
     */
    public void refreshChapters() {
        // On the first call the catalogue is empty, so reading is -1 and the saved record is used.
        // Later calls stay on the current chapter and page.
        int reading = chapterItems.isEmpty() ? -1 : chapter;
        chapterItems = new ArrayList<>();
        for (BookChapterBean bean : book.getBookChapters()) {
            chapterItems.add(new ChapterItem(bean.getTitle(), bean.getId(), bean.getFlag()));
        }
        if (!chapterItems.isEmpty()) {
            BookRecordBean record = BookDataManager.getInstance().getBookRecord(book.getId());
            if (reading >= 0 && reading < chapterItems.size()) {
                // A page past the end of the repaged chapter is clamped to its last page by
                // paginate.
                openChapter(reading, pageIndex);
            } else if (record != null && record.getChapter() < chapterItems.size()) {
                openChapter(record.getChapter(), record.getPagePos());
            } else {
                openChapter(0, 0);
            }
        }
        // Called even when the book has no chapters, with an empty list.
        readListener.onChaptersLoaded(chapterItems);
    }

    public void jumpToChapter(int index) {
        openChapter(index, 0);
    }

    public boolean nextPage() {
        // While a chapter loads, pages is empty, so this test fails and the reader moves on to the
        // next chapter. With 3 pages, going next from page 2 opens the following chapter at page
        // 0.
        if (pageIndex < pages.size() - 1) {
            pageIndex++;
            readListener.onPageIndexChanged(pageIndex);
            pageView.invalidate();
            return true;
        }
        // Returns false only on the last page of the last chapter.
        if (chapter < chapterItems.size() - 1) {
            openChapter(chapter + 1, 0);
            return true;
        }
        return false;
    }

    public boolean prevPage() {
        // The empty check keeps a loading chapter from being treated as if it had pages.
        if (!pages.isEmpty() && pageIndex > 0) {
            pageIndex--;
            readListener.onPageIndexChanged(pageIndex);
            pageView.invalidate();
            return true;
        }
        if (chapter > 0) {
            // -1 makes paginate land on the previous chapter's last page.
            openChapter(chapter - 1, -1);
            return true;
        }
        return false;
    }

    // page -1 opens the last page
    public void openChapter(int index, int page) {
        // State is set before the listener is told, so a listener that reads getCurrentPosition
        // sees the new chapter.
        chapter = index;
        pageIndex = page;
        readListener.onChapterSelected(index);
        content = BookDataManager.getInstance().getChapterContent(book.getId(), chapterItems.get(index).getTitle());
        if (content != null) {
            loadState = 0;
            repage();
            return;
        }
        // Clearing the pages makes draw show the loading message instead of the previous chapter.
        loadState = 1;
        pages.clear();
        // this chapter and the next two not yet cached
        List<ChapterItem> items = new ArrayList<>();
        items.add(chapterItems.get(index));
        // With 7 chapters and index 5, only chapter 6 is checked. The current chapter is always
        // first in the list.
        for (int i = index + 1; i < chapterItems.size() && i <= index + 2; i++) {
            if (!BookCache.isCached(book.getId(), chapterItems.get(i).getTitle())) {
                items.add(chapterItems.get(i));
            }
        }
        readListener.onLoadContent(items);
        pageView.invalidate();
    }

    // pages the current chapter once its text has been saved
    public void refreshPage() {
        // If the text is still missing, loadState is left as it was, and repage leaves the pages
        // empty.
        content = BookDataManager.getInstance().getChapterContent(book.getId(), chapterItems.get(chapter).getTitle());
        if (content != null) {
            loadState = 0;
        }
        repage();
    }

    public void showLoadError() {
        // draw then shows the failure message instead of pages.
        loadState = 2;
        pageView.invalidate();
    }

    public void saveProgress() {
        BookRecordBean record = new BookRecordBean();
        record.setBookId(book.getId());
        record.setChapter(chapter);
        // An unpaged -1 is saved as 0. The new record replaces the stored one for this book.
        record.setPagePos(Math.max(pageIndex, 0));
        BookDataManager.getInstance().saveBookRecord(record);
    }

    /**
     * repage keeps the page index, clamped to the new page count, so the same index may now show
     * different text.
     */
    public void setTextSize(int size) {
        textSize = size;
        AppConfig.getInstance().setTextSize(size);
        applyTextSize();
        repage();
    }

    /**
     * Colours do not change the layout, so a repaint is enough.
     */
    public void setPageStyle(int style) {
        pageStyle = style;
        AppConfig.getInstance().setPageStyle(style);
        applyColors();
        pageView.invalidate();
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        // When night mode is on, applyColors ignores the page style.
        AppConfig.getInstance().setNightMode(nightMode);
        applyColors();
        pageView.invalidate();
    }

    public void setBatteryLevel(int level) {
        batteryLevel = level;
        pageView.invalidate();
    }

    public void updateTime() {
        // The clock is read inside draw, so a repaint updates it.
        pageView.invalidate();
    }

    public void release() {
        // loadState is left as it was, so a later draw shows only the header and footer.
        pages.clear();
        content = null;
    }

    // the view's size is known or changed
    public void onSizeChanged(int w, int h) {
        width = w;
        height = h;
        repage();
    }

    public void applyTextSize() {
        // Sizes are converted with dp2px. The title is 1.25 times the text: 18 becomes 22.5 dp,
        // which is 45 px at density 2.
        textPaint.setTextSize(DensityUtil.dp2px(context, textSize));
        titlePaint.setTextSize(DensityUtil.dp2px(context, textSize * 1.25f));
    }

    public void applyColors() {
        int textColor;
        if (nightMode) {
            bgColor = context.getResources().getColor(R.color.read_bg_night);
            textColor = context.getResources().getColor(R.color.read_text_night);
        } else {
            // pageStyle must lie in 0..4, the range of STYLE_COLORS.
            bgColor = context.getResources().getColor(STYLE_COLORS[pageStyle]);
            textColor = context.getResources().getColor(R.color.read_text_day);
        }
        textPaint.setColor(textColor);
        titlePaint.setColor(textColor);
        infoPaint.setColor(textColor);
    }

    public void repage() {
        paginate();
        // The listener hears a page index only when there are pages to show.
        if (!pages.isEmpty()) {
            readListener.onPageIndexChanged(pageIndex);
        }
        pageView.invalidate();
    }

    /**
     * Splits the current text into pages of lines: the title first, then each paragraph indented
     * with two full-width spaces and broken to the width.
     */
    public void paginate() {
        // Returns with no pages when there is no text or no size yet.
        pages.clear();
        if (content == null || width == 0 || height == 0) {
            return;
        }
        float lineWidth = width - 2 * padding;
        // The top and bottom bands are taken out of the usable height.
        float pageHeight = height - 2 * infoHeight;
        float lineHeight = textPaint.getTextSize() * 1.5f;
        List<String> page = breakLines(chapterItems.get(chapter).getTitle(), titlePaint, lineWidth);
        titleLines = page.size();
        // Page 0 starts below the title lines plus one blank text line. The same gap is added back
        // in draw.
        float y = titleLines * titlePaint.getTextSize() * 1.5f + lineHeight;
        for (String paragraph : content.split("\n")) {
            // Strips ordinary and full-width spaces from both ends, and drops paragraphs that end
            // up empty.
            paragraph = paragraph.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
            if (paragraph.isEmpty()) {
                continue;
            }
            for (String line : breakLines("\u3000\u3000" + paragraph, textPaint, lineWidth)) {
                // A new page starts when the next line would not fit. With pageHeight 872 and
                // lineHeight 54, a later page holds 16 lines (15 × 54 = 810, plus 54 = 864).
                if (y + lineHeight > pageHeight) {
                    pages.add(page);
                    page = new ArrayList<>();
                    // Later pages have no title, so they start at the top.
                    y = 0;
                }
                page.add(line);
                y += lineHeight;
            }
        }
        // The last page is always added, even if it holds only the title.
        pages.add(page);
        // -1 or an index past the end becomes the last page.
        if (pageIndex < 0 || pageIndex >= pages.size()) {
            pageIndex = pages.size() - 1;
        }
    }

    public List<String> breakLines(String text, Paint paint, float lineWidth) {
        List<String> lines = new ArrayList<>();
        int start = 0;
        while (start < text.length()) {
            // breakText returns how many characters fit the width. Forcing at least 1 keeps the
            // loop moving even when a single character is wider than the line, so it always ends.
            int count = Math.max(1, paint.breakText(text, start, text.length(), true, lineWidth, null));
            lines.add(text.substring(start, start + count));
            start += count;
        }
        return lines;
    }

    public void draw(Canvas canvas) {
        canvas.drawColor(bgColor);
        // The footer baseline sits inside the bottom band.
        float foot = height - infoHeight * 0.35f;
        if (!chapterItems.isEmpty()) {
            canvas.drawText(chapterItems.get(chapter).getTitle(), padding, infoHeight * 0.65f, infoPaint);
        }
        // While loading or after a failure, a centred message replaces the page.
        if (loadState != 0) {
            String message = loadState == 1 ? "正在加载…" : "加载失败";
            canvas.drawText(message, (width - textPaint.measureText(message)) / 2, height / 2f, textPaint);
        } else if (!pages.isEmpty()) {
            List<String> lines = pages.get(pageIndex);
            float y = infoHeight;
            for (int i = 0; i < lines.size(); i++) {
                // On page 0, the first titleLines lines use the title paint, matching how paginate
                // measured them.
                Paint paint = pageIndex == 0 && i < titleLines ? titlePaint : textPaint;
                canvas.drawText(lines.get(i), padding, y + paint.getTextSize(), paint);
                y += paint.getTextSize() * 1.5f;
                if (pageIndex == 0 && i == titleLines - 1) {
                    // This adds the blank gap after the title that paginate reserved.
                    y += textPaint.getTextSize() * 1.5f;
                }
            }
            String index = (pageIndex + 1) + "/" + pages.size();
            canvas.drawText(index, (width - infoPaint.measureText(index)) / 2, foot, infoPaint);
        }
        canvas.drawText(FormatUtil.formatDate(System.currentTimeMillis(), "HH:mm"), padding, foot, infoPaint);
        String battery = batteryLevel + "%";
        canvas.drawText(battery, width - padding - infoPaint.measureText(battery), foot, infoPaint);
    }

    /**
     * Callbacks run synchronously from inside the controller's methods. onLoadContent asks the
     * host to fetch the chapters it lists. refreshPage reads the text back from the cache, so it
     * must be saved under the same title before refreshPage is called.
     */
    public interface ReadListener {
        void onChaptersLoaded(List<ChapterItem> chapterItems);

        /**
         * Sent by openChapter before the chapter's text is read.
         */
        void onChapterSelected(int position);

        void onPageIndexChanged(int pageIndex);

        // for a scrolling page mode, which this reader does not have: never called
        void onPageScrolled(int pageIndex);

        void onLoadContent(List<ChapterItem> chapterItems);
    }
}

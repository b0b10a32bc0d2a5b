/*
 * Draws a vertical strip of section labels for indexing a list. While the user touches or drags on
 * it, it shows the label under the finger in an optional header TextView and scrolls the attached
 * ListView to that section. Labels come from setSections and are drawn in equal slots, and the
 * slot height computed in onDraw is reused to map a touch to a label. The ListView's adapter must
 * be a CountrySelectAdapter, because its section strings are matched against the touched label.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.accounts.config.StyleResourceManager;
import com.qihoo360.accounts.config.model.ResourceItem;
import com.qihoo360.accounts.ui.CountrySelectAdapter;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

import java.util.ArrayList;
import java.util.List;

public class Sidebar extends View {
    private Paint paint;
    /**
     * Half the sum of the font's top and bottom metrics; it is subtracted from a slot's center to
     * place the baseline so the text sits vertically centered.
     */
    private float mTextHeight;
    /**
     * The height of one label slot, set only in onDraw, so touches before the first draw see 0.
     */
    private float height;
    private List<String> sections = new ArrayList<>();
    private ListView mListView;
    private TextView header;

    private Context context;

    public void setListView(ListView list) {
        mListView = list;
    }

    public void setHeader(TextView header) {
        this.header = header;
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ResourceReadUtils.getColor(getContext(), R.color.qihoo_accounts_country_slide_bar_txt_color));
        paint.setTextAlign(Paint.Align.CENTER);
        float scaledDensity = context.getResources().getDisplayMetrics().density;
        // Converts 10 dp to whole pixels; for example, density 3 gives 30.5, which becomes 30 px.
        int txtSize = (int) (10 * scaledDensity + 0.5f);
        paint.setTextSize(txtSize);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        mTextHeight = (fontMetrics.bottom + fontMetrics.top) / 2;
    }

    public void setSections(List<String> sections) {
        this.sections = sections;
    }

    public void notifyDataSetChanged() {
        postInvalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sections == null || sections.size() <= 0) {
            return;
        }
        float xPos = getWidth() / 2;
        // Both operands are ints, so the slot height is truncated: 500 px over 26 labels gives 19.
        height = getHeight() / sections.size();
        for (int i = sections.size() - 1; i > -1; i--) {
            // For example, with a height of 19 and mTextHeight of -3.5, label 2 gets baseline 38 +
            // 9.5 + 3.5 = 51.
            float yPos = height * i + height / 2 - mTextHeight;
            canvas.drawText(sections.get(i), xPos, yPos, paint);
        }
    }

    // 计算在ListView中的位置
    private int sectionForPoint(float y) {
        // A y of 100 with slots of 19 gives section 5, and results past either end are clamped to
        // the first or last label.
        int section = (int) (y / height);
        if (section < 0) {
            return 0;
        } else if (section > sections.size() - 1) {
            return sections.size() - 1;
        } else {
            return section;
        }
    }

    private void setHeaderTextAndScroll(MotionEvent event) {
        if (mListView == null) {
            return;
        }
        if (this.sections != null && this.sections.size() > 0) {
            float y = event.getY();
            final String textToBeShown = this.sections.get(sectionForPoint(y));
            showHeader(textToBeShown);
            // The adapter's sections are searched from the end for the touched label, and the list
            // jumps to the first position of the match. Any exception in this lookup is ignored.
            final CountrySelectAdapter adapter = (CountrySelectAdapter) mListView.getAdapter();
            String[] adapterSections = (String[]) adapter.getSections();
            try {
                for (int i = adapterSections.length - 1; i > -1; i--) {
                    if (adapterSections[i].equals(textToBeShown)) {
                        mListView.setSelection(adapter.getPositionForSection(i));
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 设置可见
                setHeaderTextAndScroll(event);
                // 绘制背景图
                ResourceItem backgroundResourceItem = StyleResourceManager.getImpl().getResourceItem(context,
                        R.drawable.qihoo_accounts_sidebar_background_pressed);
                // The pressed background comes from StyleResourceManager when it supplies a
                // non-empty item, and otherwise from the built-in drawable.
                if (backgroundResourceItem != null && !backgroundResourceItem.isEmpty()) {
                    ResourceReadUtils.setBackground(getContext(), this, backgroundResourceItem.getId());
                } else {
                    this.setBackgroundResource(R.drawable.qihoo_accounts_sidebar_background_pressed);
                }
                // Returning true on ACTION_DOWN makes the later MOVE and UP events of the gesture
                // keep coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                setHeaderTextAndScroll(event);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                hideHeader();
                this.setBackgroundColor(Color.TRANSPARENT);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void showHeader(String text) {
        if (header != null) {
            header.setText(text);
            header.setVisibility(View.VISIBLE);
        }
    }

    private void hideHeader() {
        if (header != null) {
            header.setVisibility(View.INVISIBLE);
        }
    }

}

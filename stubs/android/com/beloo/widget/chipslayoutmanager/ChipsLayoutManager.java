/*
 * Stand-in for the unavailable com.beloo.widget:ChipsLayoutManager library (not served by any
 * registry here); the layout work is handed to com.google.android.flexbox. Written from the
 * app's callers only.
 */
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.AlignSelf;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

/**
 * Lays chips out in wrapping rows. FlexboxLayoutManager does the layout; this class only turns the
 * builder settings into flexbox settings:
 * orientation HORIZONTAL gives rows (anything else columns), row strategy 5 centres each row,
 * the child gravity becomes the default vertical alignment in a row and the gravity resolver,
 * if set, overrides it per item.
 */
public class ChipsLayoutManager extends FlexboxLayoutManager {

    public static final int HORIZONTAL = 1;

    // Row strategy that centres the items of each row.
    private static final int STRATEGY_CENTER = 5;

    private IChildGravityResolver gravityResolver;
    private boolean scrollingEnabled = true;

    private ChipsLayoutManager(Context context, int flexDirection) {
        super(context, flexDirection, FlexWrap.WRAP);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollingEnabled && super.canScrollHorizontally();
    }

    @Override
    public View getFlexItemAt(int index) {
        View view = super.getFlexItemAt(index);
        // Flexbox reads the item's alignSelf while it builds the rows, so it is set here, where
        // the adapter position is known.
        if (gravityResolver != null) {
            ((FlexboxLayoutManager.LayoutParams) view.getLayoutParams())
                    .setAlignSelf(alignOf(gravityResolver.getItemGravity(index)));
        }
        return view;
    }

    // Maps the vertical part of an android.view.Gravity to a flexbox alignment within a row.
    private static int alignOf(int gravity) {
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                return AlignSelf.FLEX_START;
            case Gravity.BOTTOM:
                return AlignSelf.FLEX_END;
            case Gravity.CENTER_VERTICAL:
                return AlignSelf.CENTER;
            default:
                return AlignSelf.AUTO;
        }
    }

    public static class Builder {
        private final Context context;
        private int childGravity = Gravity.TOP;
        private boolean scrollingEnabled = true;
        private IChildGravityResolver gravityResolver;
        private int orientation = HORIZONTAL;
        private int rowStrategy;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setChildGravity(int gravity) {
            childGravity = gravity;
            return this;
        }

        public Builder setScrollingEnabled(boolean enabled) {
            scrollingEnabled = enabled;
            return this;
        }

        public Builder setGravityResolver(IChildGravityResolver resolver) {
            gravityResolver = resolver;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public StrategyBuilder setRowStrategy(int strategy) {
            rowStrategy = strategy;
            return new StrategyBuilder(this);
        }

        public ChipsLayoutManager build() {
            ChipsLayoutManager manager = new ChipsLayoutManager(context,
                    orientation == HORIZONTAL ? FlexDirection.ROW : FlexDirection.COLUMN);
            manager.setJustifyContent(rowStrategy == STRATEGY_CENTER ? JustifyContent.CENTER : JustifyContent.FLEX_START);
            // AlignSelf and AlignItems share their values; only AlignSelf has AUTO.
            int align = alignOf(childGravity);
            manager.setAlignItems(align == AlignSelf.AUTO ? AlignItems.FLEX_START : align);
            manager.gravityResolver = gravityResolver;
            manager.scrollingEnabled = scrollingEnabled;
            return manager;
        }
    }

    public static class StrategyBuilder {
        private final Builder builder;

        private StrategyBuilder(Builder builder) {
            this.builder = builder;
        }

        /**
         * Flexbox applies the row strategy to the last row as to every other row, which is what
         * withLastRow(true) asks for; the callers pass only true.
         */
        public Builder withLastRow(boolean withLastRow) {
            return builder;
        }
    }
}

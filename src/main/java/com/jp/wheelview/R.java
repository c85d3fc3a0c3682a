package com.jp.wheelview;

public final class R {
    public static final class styleable {
        public static final int WheelView_isEnable = 10;
        public static final int WheelView_itemNumber = 1;
        public static final int WheelView_lineColor = 6;
        public static final int WheelView_lineHeight = 7;
        public static final int WheelView_maskHeight = 8;
        public static final int WheelView_noEmpty = 9;
        public static final int WheelView_normalTextColor = 2;
        public static final int WheelView_normalTextSize = 3;
        public static final int WheelView_selectedTextColor = 4;
        public static final int WheelView_selectedTextSize = 5;
        public static final int WheelView_unitHeight = 0;
        public static final int[] WheelView = new int[]{
            2130772231, 2130772232, 2130772233, 2130772234, 2130772235,
            2130772236, 2130772237, 2130772238, 2130772239, 2130772240,
            2130772241
        };
    }
    public static final class attr {
        public static final int isEnable = 2130772241;
        public static final int itemNumber = 2130772232;
        public static final int lineColor = 2130772237;
        public static final int lineHeight = 2130772238;
        public static final int maskHeight = 2130772239;
        public static final int noEmpty = 2130772240;
        public static final int normalTextColor = 2130772233;
        public static final int normalTextSize = 2130772234;
        public static final int selectedTextColor = 2130772235;
        public static final int selectedTextSize = 2130772236;
        public static final int unitHeight = 2130772231;
    }
}

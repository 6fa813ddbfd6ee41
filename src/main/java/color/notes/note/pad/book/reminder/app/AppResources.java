package color.notes.note.pad.book.reminder.app;

/**
 * Attribute sets of the app's custom views, read by index (see res/values/attrs.xml).
 */
public final class AppResources {

    public static final class BottomSheetStyleable {
        public static final int[] BottomSheetLayout = R.styleable.BottomSheetLayout;
        public static final int[] SquareImageView = R.styleable.SquareImageView;
        public static final int[] CheckListView = R.styleable.CheckListView;
        public static final int[] SwipeStar = R.styleable.SwipeStar;
        public static final int[] CusViewPagerIndicatorWithIcon = R.styleable.CusViewPagerIndicatorWithIcon;
    }
}

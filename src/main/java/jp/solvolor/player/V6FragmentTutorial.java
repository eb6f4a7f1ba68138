/*
 * Shows a tutorial overlay as a fragment: it dims the screen, cuts a rounded hole around a target
 * rectangle and draws a hint image next to it. A factory puts an optional Mode name and a
 * parcelable callback into the arguments and hands the rectangle over directly. onCreate restores
 * the rectangle after recreation. When a mode is set, onViewCreated shows the second step and the
 * CanvasView overlay at once; otherwise it waits for a tap on viewFirst. Tapping viewSecond pops
 * the fragment through the hosting activity and then calls the callback's nextStep.
 */
package jp.solvolor.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.solvolor.contract.IParcelable;

public class V6FragmentTutorial extends SolvolorFragmentBase {
    static final String ARG_ID = "id";
    static final String ARG_MAP = "map";
    public static final String KEY_CALLBACK = "KEY_CALLBACK";
    public static final String KEY_TUTORIAL_MODE = "KEY_TUTORIAL_MODE";
    private static final String KEY_RECT = "KEY_RECT";
    View viewFirst,viewSecond;
    /**
     * The target rectangle, in the coordinates of the frameLayout found in onViewCreated. It is
     * used both as child margins there and as drawing coordinates in CanvasView. It is not in the
     * arguments, so only onSaveInstanceState and onCreate carry it across recreation.
     */
    RectF rect;

    public enum Mode {
        APP_LAUNCH("APP_LAUNCH"),
        POPULAR_PROGRAM("POPULAR_PROGRAM"),
        SEARCH("SEARCH"),
        PROGRAM_TIMELINE("PROGRAM_TIMELINE");

        private final String mode;

        Mode(String mode) {
            this.mode = mode;
        }

        /**
         * Ignores the constant it is called on and looks the name up with valueOf, which throws
         * IllegalArgumentException for a name no constant has.
         */
        public Mode getMode(String modeName) {
            return Mode.valueOf(modeName);
        }

        /**
         * Each stored string equals its constant's name, so the Mode.valueOf call in
         * CanvasView.draw turns a saved string back into the same constant.
         */
        public String getModeString(){
            return mode;
        }
    }

    /**
     * Must be Parcelable, because the factories store it in the argument Bundle with
     * putParcelable; that lets it survive fragment recreation along with the arguments.
     */
    public interface TutorialCallBack extends IParcelable {
        void nextStep();
    }

    /**
     * Leaves out KEY_TUTORIAL_MODE, so onViewCreated waits for a tap on viewFirst before showing
     * the overlay, and draw places the hint image by the rectangle's height.
     */
    public static V6FragmentTutorial create(RectF rect, TutorialCallBack callback) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_CALLBACK, callback);
        V6FragmentTutorial ret = new V6FragmentTutorial();
        ret.rect = rect;
        ret.setArguments(args);
        return ret;
    }

    /**
     * Stores the mode name, so onViewCreated skips the first step and draw picks the hint
     * placement for that mode.
     */
    public static V6FragmentTutorial newInstance(Mode mode, RectF rect,TutorialCallBack callback) {
        Bundle args = new Bundle();
        args.putString(KEY_TUTORIAL_MODE,mode.getModeString());
        args.putParcelable(KEY_CALLBACK, callback);
        V6FragmentTutorial ret = new V6FragmentTutorial();
        ret.rect = rect;
        ret.setArguments(args);
        return ret;
    }

    @Override
    public void onSaveInstanceState(final Bundle out) {
        super.onSaveInstanceState(out);
        out.putParcelable(KEY_RECT, rect);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the field starts null, so the rectangle saved in onSaveInstanceState is
        // read back; an instance made by a factory keeps the rectangle it was given.
        if (rect == null && savedInstanceState != null) {
            rect = savedInstanceState.getParcelable(KEY_RECT);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View ret = inflater.inflate(R.layout.v6_frag_ontimer_detail, container, false);


        return ret;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        viewFirst = view.findViewById(R.id.io_repro_android_activity_message_mini_popup_root);
        viewSecond = view.findViewById(R.id.io_repro_android_message_button2_wrapper);
        FrameLayout frameLayout = view.findViewById(R.id.enterAlwaysCollapsed);

        Bundle bundle = getArguments();
        // Any stored mode string takes the immediate path, with viewFirst hidden and the overlay
        // added now.
        if (bundle!=null && bundle.getString(KEY_TUTORIAL_MODE)!=null) {
            viewFirst.setVisibility(View.GONE);
            viewSecond.setVisibility(View.VISIBLE);
            frameLayout.addView(new CanvasView(getActivity()));
        } else {
            // Without a mode, the second step and the overlay only appear after viewFirst is
            // tapped, so the CanvasView is added after actionView and sits above it.
            viewFirst.setOnClickListener(v -> {
                try {
                    viewFirst.setVisibility(View.GONE);
                    viewSecond.setVisibility(View.VISIBLE);
                    frameLayout.addView(new CanvasView(getActivity()));
                } catch (NullPointerException e) {
                    e.getStackTrace();
                }
            });
        }
        // Casting truncates toward zero: left 10.7 and right 100.9 give a margin of 10 and a width
        // of (int) 90.2 = 90.
        int positionX = (int) rect.left;
        int positionY = (int) rect.top;
        int width = (int) (rect.right - rect.left);
        int height = (int) (rect.bottom - rect.top);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,height);
        layoutParams.leftMargin = positionX;
        layoutParams.topMargin = positionY;

        // A transparent view with no listener of its own, sized and placed exactly over the
        // rectangle. In the mode path it is added after the CanvasView, so it lies above the
        // overlay.
        View actionView = new View(getContext());
        actionView.setBackgroundColor(Color.TRANSPARENT);
        viewSecond.setOnClickListener(v -> {
            // The fragment is popped first, and the callback is then read again from the
            // arguments. The instanceof test also rejects a missing entry.
            close();
            if (getArguments().getParcelable(KEY_CALLBACK) != null && getArguments().getParcelable(KEY_CALLBACK) instanceof TutorialCallBack){
                ((TutorialCallBack) getArguments().getParcelable(KEY_CALLBACK)).nextStep();
            }
        });
        frameLayout.addView(actionView , layoutParams);


    }

    @Override
    public void onViewStateRestored(@Nullable final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        // getView() may already be null here, so the styler call is guarded and runs before the
        // base class handles the destroy.
        if (getView() != null) V6Styler.disposeHeaderClose(getView());
        super.onDestroyView();

    }

    /**
     * Assumes the host is an ActCustomSchema and removes this fragment through its fragment
     * controller. With no attached activity it does nothing.
     */
    private void close() {
        ActCustomSchema activity = (ActCustomSchema) getActivity();
        if (activity == null) return;
        activity.getFragmentController().popFragment();
    }

    /**
     * Dims the screen, cuts out the highlighted area and draws the hint image next to it.
     */
    private class CanvasView extends View{

        private Paint backgroundPaint = new Paint();
        private Paint paint = new Paint();
        private Bitmap bitmap = null;

        /**
         * Only this constructor decodes the hint bitmap, and it is the one onViewCreated uses.
         */
        public CanvasView(Context context) {
            super(context);
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tf_mylist_on);
        }

        public CanvasView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);

        }

        public CanvasView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public void draw(Canvas canvas) {

            // Fills the whole canvas with black at alpha 0x88 before the view's own drawing,
            // giving the dimmed backdrop.
            backgroundPaint.setColor(Color.argb(0x88,0, 0, 0));
            canvas.drawRect(0,0,canvas.getWidth(),canvas.getHeight(),backgroundPaint);
            super.draw(canvas);
            Rect bitmapRect;
            Rect destRect;
            Bundle bundle = getArguments();
            if (bundle!=null && bundle.getString(KEY_TUTORIAL_MODE)!=null){
                Mode mode = Mode.valueOf(bundle.getString(KEY_TUTORIAL_MODE));
                switch (mode){
                    // The image is scaled into a square two thirds of its height on each side,
                    // centred horizontally on the rectangle's right edge. For example, height 90
                    // gives round 30; with right 500 and top 200 the destination is 470,200 to
                    // 530,260.
                    case POPULAR_PROGRAM: {
                        int round = bitmap.getHeight() / 3;
                        bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        int left = (int) (rect.right - round);
                        int top = (int) rect.top;
                        int right = (int) (rect.right + round);
                        int bottom = (int) (rect.top + round * 2);
                        destRect = new Rect(left, top, right, bottom);
                        break;
                    }
                    case SEARCH: {
                        int round = bitmap.getHeight() / 3;
                        bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        int left = (int) (rect.right - round);
                        int top = (int) rect.top;
                        int right = (int) (rect.right + round);
                        int bottom = (int) (rect.top + round * 2);
                        destRect = new Rect(left, top, right, bottom);
                        break;
                    }
                    case PROGRAM_TIMELINE: {
                        int round = bitmap.getHeight() / 3;
                        bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        int left = (int) (rect.right - round);
                        int top = (int) rect.top;
                        int right = (int) (rect.right + round);
                        int bottom = (int) (rect.top + round * 2);
                        destRect = new Rect(left, top, right, bottom);
                        break;
                    }
                    default:
                        bitmapRect = null;
                        destRect = null;
                }

            }else {
                // Without a mode the square is sized from the rectangle instead. For example,
                // height 60 gives round 20; with right 500 and bottom 260 the destination is
                // 480,250 to 500,270, because round/2 uses integer division.
                int round = (int) (rect.height()/3);
                bitmapRect = new Rect(0,0, bitmap.getWidth(), bitmap.getHeight());
                int left = (int) (rect.right - round);
                int top = (int) (rect.bottom - round/2);
                int right = (int) rect.right;
                int bottom = (int) (rect.bottom + round/2);
                destRect = new Rect(left, top, right, bottom);
            }
            // The CLEAR transfer mode erases the dim layer inside the rounded rectangle (corner
            // radius 20) instead of painting over it, so the target shows through. The view is
            // rendered into its own hardware layer for this.
            setLayerType( View.LAYER_TYPE_HARDWARE, null);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawRoundRect(rect,20,20,paint);
            // APP_LAUNCH falls to the default branch with no destination, so only the hole is
            // drawn and no hint image.
            if (destRect != null) {
                canvas.drawBitmap(bitmap, bitmapRect, destRect, null);
            }
        }
    }
}

/*
 * Turns raw touch and stylus hover events into gesture callbacks and draws feedback for them.
 * onTouchEvent passes each event to a GestureDetector for double tap and long press, then to
 * handleTouchEvent. handleTouchEvent keeps one Pointer per pointer id in the pointers list, sends
 * one-pointer events through onOneDown, onOneMove, onOneUp and onOneCancel, and sends multi-finger
 * events to the two- to five-finger listeners. A first touch inside a 40 dp strip along a border
 * whose zone has a listener selects a corner or edge; later moves turn it into a pull or slide,
 * and the up into a click or a finish. The zone flags, out, slide, the down and latest points and
 * the button flags are shared between these handlers and onDraw, and the zone limits stay zero
 * until onWindowFocusChanged first runs.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.util.LinkedList;
import java.util.List;

/**
 * Implements both GestureDetector listener interfaces itself, so the single detector created in
 * the constructor reports taps, double taps, scrolls and long presses back to this view.
 */
public class GestureView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    private GestureDetector mDetector;
    /**
     * Read once and checked before calling getButtonState or installing the hover listener, which
     * need API level 14.
     */
    private int androidVersion = Build.VERSION.SDK_INT;

    /**
     * One entry per pointer id in the current gesture. It is cleared on ACTION_DOWN and in reset,
     * and shrunk on ACTION_POINTER_UP. onDraw iterates it, and the two-finger listener receives
     * this same list object.
     */
    List<Pointer> pointers = new LinkedList<>();
    /**
     * True only for the event in which the secondary button bit is newly set; the hover listener
     * turns the event after that into a button 1 click.
     */
    private boolean button1Pressed = false;
    /**
     * Follows the held state of the tertiary button; it is passed to the stylus callbacks and
     * turns the stylus circle green in onDraw.
     */
    private boolean button2Pressed = false;
    /**
     * Button state of the previous hover or touch event, used to find the bits newly set in the
     * current one.
     */
    private int oldButtonState;
    protected boolean hovering;

    /**
     * Finger count at the last down or pointer-down. A single-pointer move or up with fewer
     * pointers than this is dropped, so a finger left on screen after a multi-finger gesture sends
     * nothing until a new down.
     */
    private int previousPCount = 0;
    /**
     * Point where the current one-pointer gesture started; pull amounts, slide offsets and the
     * corner distance are all measured from it.
     */
    private float downX, downY;
    /**
     * Latest one-pointer position, kept for the pull and slide lines in onDraw.
     */
    private float prevX, prevY;
    /**
     * Pixel distance a zone touch must move before it becomes a pull or slide: 10 px until
     * onWindowFocusChanged sets it to 10 dp. It is static, so every instance shares it.
     */
    public static int MOVE_DISTANCE = 10;

    /**
     * onOneDown sets at most one of these eight zone flags per gesture; reset and onOneCancel
     * clear them all.
     */
    private boolean inTopLeftCorner = false;
    private boolean inTopRightCorner = false;
    private boolean inBottomRightCorner = false;
    private boolean inBottomLeftCorner = false;
    private boolean inLeftEdge = false;
    private boolean inTopEdge = false;
    private boolean inRightEdge = false;
    private boolean inBottomEdge = false;
    /**
     * Latched when an edge touch moves along its edge past MOVE_DISTANCE; it blocks a pull for the
     * rest of the gesture.
     */
    private boolean slide = false;
    /**
     * Latched when a zone touch moves far enough to become a pull; after that the up finishes the
     * pull instead of clicking.
     */
    private boolean out = false;
    /**
     * Set by hover button presses and cleared by every touch event, so a stylus button click is
     * only reported if the pen did not touch the screen between press and release.
     */
    private boolean floatClick = false;

    /**
     * Captured in onWindowFocusChanged and used for the right and bottom zone limits, the slide
     * maxima and the drawn zone rectangles.
     */
    private int width;
    private int height;

    /**
     * Color onDraw fills the view with before it draws zones and pointers.
     */
    private int background = Color.WHITE;

    /**
     * Receive one-pointer events that no zone claimed, chosen by the Pointer's type in the order
     * stylus, eraser, finger.
     */
    private OnFingerListener fingerListener;
    private OnEraserListener eraserListener;
    private OnStylusListener stylusListener;

    /**
     * Called from handleTouchEvent when the pointer count reaches two to five.
     */
    private OnTwoFingerListener twoFingerListener;
    private OnDoubleTapListener doubleTapListener;
    private OnLongpressListener longpressListener;
    private OnThreeFingerListener threeFingerListener;
    private OnFourFingerListener fourFingerListener;
    private OnFiveFingerListener fiveFingerListener;

    /**
     * A corner is only claimed on down when its click or pull listener is set.
     */
    private OnClickListener topLeftCornerClickListener;
    private OnClickListener topRightCornerClickListener;
    private OnClickListener bottomRightCornerClickListener;
    private OnClickListener bottomLeftCornerClickListener;
    /**
     * Zone limits in pixels: LEFT_EDGE and TOP_EDGE are the strip width, and RIGHT_EDGE and
     * BOTTOM_EDGE are measured back from the far sides. They are static and 0 until the first
     * onWindowFocusChanged, so until then no x is below LEFT_EDGE and any positive x is above
     * RIGHT_EDGE.
     */
    public static int LEFT_EDGE;
    public static int TOP_EDGE;
    public static int RIGHT_EDGE;
    public static int BOTTOM_EDGE;

    private OnPullListener topLeftCornerPullListener;
    private OnPullListener topRightCornerPullListener;
    private OnPullListener bottomRightCornerPullListener;
    private OnPullListener bottomLeftCornerPullListener;

    /**
     * An edge accepts click, pull and slide listeners, and any one of them is enough for onOneDown
     * to claim that edge.
     */
    private OnClickListener leftEdgeClickListener;
    private OnClickListener topEdgeClickListener;
    private OnClickListener rightEdgeClickListener;
    private OnClickListener bottomEdgeClickListener;

    private OnPullListener leftEdgePullListener;
    private OnPullListener topEdgePullListener;
    private OnPullListener rightEdgePullListener;
    private OnPullListener bottomEdgePullListener;

    private OnSlideListener leftEdgeSlideListener;
    private OnSlideListener topEdgeSlideListener;
    private OnSlideListener rightEdgeSlideListener;
    private OnSlideListener bottomEdgeSlideListener;

    /**
     * Called on up when a zone touch never moved far enough to become a pull or slide.
     */
    public interface OnClickListener {
        public void onClick();
    }

    /**
     * Corner zones call only onPull and onPullFinish; edge zones also call onPullStart once, when
     * the pull latches. onPull receives the amount past MOVE_DISTANCE, floored at 0, together with
     * the down point and the current point.
     */
    public interface OnPullListener {
        public void onPullStart();
        public void onPull(float amount, float originX, float originY, float x, float y);
        public void onPullFinish();
    }

    /**
     * onSlide receives the pointer coordinate along the edge, the view size along that axis and
     * the offset from the down point on that axis.
     */
    public interface OnSlideListener {
        public void onSlideStart();
        public void onSlide(float value, float max, float startValue);
        public void onSlideFinish();
    }

    /**
     * button2Pressed is the held state of the tertiary button at the time of the event; the two
     * click callbacks come only from hover events.
     */
    public interface OnStylusListener {
        public void onDown(Pointer pointer, boolean button2Pressed);
        public void onMove(Pointer pointer, boolean button2Pressed);
        public void onUp(Pointer pointer, boolean button2Pressed);
        public void onCancel();
        public void onButton1Click();
        public void onButton2Click();
    }

    public interface OnEraserListener {
        public void onDown(Pointer pointer);
        public void onMove(Pointer pointer);
        public void onUp(Pointer pointer);
        public void onCancel();
    }

    public interface OnFingerListener {
        public void onDown(Pointer pointer);
        public void onMove(Pointer pointer);
        public void onUp(Pointer pointer);
        public void onCancel();
    }

    /**
     * The only multi-finger listener that receives arguments, and it gets the shared pointers
     * list.
     */
    public interface OnTwoFingerListener {
        public void onDown(List<Pointer> pointers);
        public void onMove(List<Pointer> pointers);
        public void onUp(List<Pointer> pointers);
        public void onCancel();
    }

    /**
     * Invoked from onDoubleTap when the detector sees the second tap go down.
     */
    public interface OnDoubleTapListener {
        public void doubleTap();
    }

    /**
     * Invoked from onLongPress when the detector decides a single press has been held long enough.
     */
    public interface OnLongpressListener {
        public void longpress();
    }

    public interface OnThreeFingerListener {
        public void onDown();
        public void onMove();
        public void onUp();
        public void onCancel();
    }

    public interface OnFourFingerListener {
        public void onDown();
        public void onMove();
        public void onUp();
        public void onCancel();
    }

    public interface OnFiveFingerListener {
        public void onDown();
        public void onMove();
        public void onUp();
        public void onCancel();
    }

    public GestureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Hover events and getButtonState exist from API level 14, which is what the SuppressLint
        // below relies on.
        if (androidVersion >= 14) {
            setOnHoverListener(new OnHoverListener() {

                @SuppressLint("NewApi")
                @Override
                public boolean onHover(View view, MotionEvent event) {
                    // Only the secondary button uses newly pressed bits. The press event sets
                    // button1Pressed, and the next hover event without a new press reports
                    // onButton1Click, even while the button is still held. Example: three events
                    // with the button held, held, then released give press, click, nothing.
                    int buttonState = event.getButtonState();
                    int pressedButtons = buttonState & ~oldButtonState;
                    oldButtonState = buttonState;
                    if ((pressedButtons & MotionEvent.BUTTON_SECONDARY) != 0) {
                        button1Pressed = true;
                        floatClick = true;
                    } else {
                        if (button1Pressed && floatClick && stylusListener != null)
                            stylusListener.onButton1Click();
                        button1Pressed = false;
                    }

                    // The tertiary button uses the held state instead, so onButton2Click fires on
                    // the first hover event after release, provided floatClick survived.
                    if ((buttonState & MotionEvent.BUTTON_TERTIARY) != 0) {
                        button2Pressed = true;
                        floatClick = true;
                    } else {
                        if (button2Pressed && floatClick && stylusListener != null)
                            stylusListener.onButton2Click();
                        button2Pressed = false;
                    }

                    // Enter and exit only toggle hovering; hover moves change nothing beyond the
                    // button flags above.
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_HOVER_ENTER:
                            hovering = true;
                            break;
                        case MotionEvent.ACTION_HOVER_EXIT:
                            hovering = false;
                            break;
                    }

                    // Redraws so that the stylus circle color follows button2Pressed while the pen
                    // hovers.
                    postInvalidate();

                    // Returning false leaves the event unconsumed, so the view's own hover
                    // handling still runs.
                    return false;
                }
            });
        }

        // The detector calls back into this view for taps, scrolls, flings and long presses, but
        // only onDoubleTap and onLongPress act on them.
        mDetector = new GestureDetector(context, this);
        mDetector.setOnDoubleTapListener(this);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Sizes and zone limits are recomputed on every focus change, whether focus is gained or
        // lost.
        width = getWidth();
        height = getHeight();

        // Zone strips are 40 dp wide. Example: density 2.0 gives newPixels 80 and MOVE_DISTANCE
        // 20, and on a 1080 x 1920 view LEFT_EDGE and TOP_EDGE are 80, RIGHT_EDGE is 1000 and
        // BOTTOM_EDGE is 1840.
        float pixels = 40;
        float newPixels = pixels * getResources().getDisplayMetrics().density;
        MOVE_DISTANCE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        // The casts truncate, so a density of 1.33 gives 53.2 and a strip 53 px wide.
        LEFT_EDGE = (int) newPixels;
        TOP_EDGE = (int) newPixels;
        RIGHT_EDGE = (int) (width - newPixels);
        BOTTOM_EDGE = (int) (height - newPixels);
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // The second tap still goes on to the listeners below.
        if (doubleTapListener != null) doubleTapListener.doubleTap();
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Called by the detector while a single press is held. The same events still pass through
        // handleTouchEvent, so zone and pointer callbacks go on alongside it.
        if (longpressListener != null) longpressListener.longpress();

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Every detector callback in this class returns false, so the detector reports each event
        // as unhandled and handleTouchEvent runs after it.
        if (!mDetector.onTouchEvent(e)) {
            handleTouchEvent(e);
        }

        // Redraws after every touch event so the zone highlights and pointer circles follow the
        // input.
        invalidate();

        // Returning true keeps this view receiving the rest of each gesture.
        return true;
    }

    /**
     * Updates every pointer in the event, then dispatches. Pointer down and up actions are handled
     * only at the last pointer index, while one-pointer actions are handled at each index. It is
     * public, so events can also be fed to it directly, bypassing the detector.
     */
    public void handleTouchEvent(MotionEvent event) {
        // Any touch ends hovering and voids a pending stylus button click.
        hovering = false;
        floatClick = false;
        int action = event.getAction();
        // A new gesture starts with an empty list, which drops any pointers left behind when an
        // earlier up returned before reset.
        if (action == MotionEvent.ACTION_DOWN) pointers.clear();
        if (androidVersion >= 14) {
            // Same button bookkeeping as in the hover listener, but touch events make no click
            // callbacks.
            int buttonState = event.getButtonState();
            int pressedButtons = buttonState & ~oldButtonState;
            oldButtonState = buttonState;
            if ((pressedButtons & MotionEvent.BUTTON_SECONDARY) != 0) {
                button1Pressed = true;
            } else {
                button1Pressed = false;
            }

            if ((buttonState & MotionEvent.BUTTON_TERTIARY) != 0) {
                button2Pressed = true;
            } else {
                button2Pressed = false;
            }
        }

        // lastLivingPointer is the highest index in this event. The multi-finger callbacks wait
        // for it so that every pointer has been updated first.
        int pCount = event.getPointerCount();
        int lastLivingPointer = pCount - 1;
        int oIndex;
        int pId;
        int actualPCount = pCount;
        for (int pIndex = 0; pIndex < pCount; ++pIndex) {
            oIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            // Masking drops the pointer index bits and leaves codes such as ACTION_DOWN (0),
            // ACTION_UP (1), ACTION_MOVE (2), ACTION_CANCEL (3), ACTION_POINTER_DOWN (5) and
            // ACTION_POINTER_UP (6).
            action &= MotionEvent.ACTION_MASK;
            pId = event.getPointerId(pIndex);

            // Pointers are looked up by id rather than index because indexes shift when another
            // finger lifts; an unknown id gets a new Pointer appended to the list.
            Pointer pointer = getPointerFromPointerId(pId);
            if (pointer == null) {
                pointer = new Pointer(pId);
                pointers.add(pointer);
            }
            pointer.update(event, pIndex);

            // with a single pointer, treat pointer down/up as plain down/up
            if (actualPCount == 1) {
                if (action == MotionEvent.ACTION_POINTER_DOWN) {
                    action = MotionEvent.ACTION_DOWN;
                } else if (action == MotionEvent.ACTION_POINTER_UP) {
                    action = MotionEvent.ACTION_UP;
                }
            }
            Debugger.print("action = " + action);
            Debugger.print("pIndex = " + pIndex);
            Debugger.print("oIndex = " + oIndex);
            // Codes above ACTION_OUTSIDE (4) take the pointer down/up branch; other high codes
            // also enter it but match no case.
            if (action > MotionEvent.ACTION_OUTSIDE) {
                Debugger.print("HERE!!!");
                // Skipping every index but the last makes the multi-finger switch run once per
                // event.
                if (pIndex != lastLivingPointer) continue;
                switch (action) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        Debugger.print("pCount = " + actualPCount);
                        // Each count cancels the one-pointer gesture and the listeners for lower
                        // counts before its own onDown, but only when its own listener is set; a
                        // count with no listener cancels nothing. Counts above five are ignored.
                        switch (actualPCount) {
                            case 2:
                                Debugger.print("Two down");
                                if (twoFingerListener != null) {
                                    Debugger.print("here");
                                    // The cancel goes to the pointer with id 0, so its stroke or
                                    // zone state ends before the two-finger gesture takes over.
                                    onOneCancel(getPointerFromPointerId(0));
                                    twoFingerListener.onDown(pointers);
                                }
                                break;
                            case 3:
                                if (threeFingerListener != null) {
                                    onOneCancel(getPointerFromPointerId(0));
                                    if (twoFingerListener != null) twoFingerListener.onCancel();
                                    threeFingerListener.onDown();
                                }
                                break;
                            case 4:
                                if (fourFingerListener != null) {
                                    onOneCancel(getPointerFromPointerId(0));
                                    if (twoFingerListener != null) twoFingerListener.onCancel();
                                    if (threeFingerListener != null) threeFingerListener.onCancel();
                                    fourFingerListener.onDown();
                                }
                                break;
                            case 5:
                                if (fiveFingerListener != null) {
                                    onOneCancel(getPointerFromPointerId(0));
                                    if (twoFingerListener != null) twoFingerListener.onCancel();
                                    if (threeFingerListener != null) threeFingerListener.onCancel();
                                    if (fourFingerListener != null) fourFingerListener.onCancel();
                                    fiveFingerListener.onDown();
                                }
                                break;
                        }
                        // Raising previousPCount makes later single-pointer moves and ups with
                        // fewer pointers return early.
                        previousPCount = actualPCount;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // The count still includes the lifting finger, so lifting one of two
                        // fingers reports the two-finger onUp.
                        switch (actualPCount) {
                            case 2:
                                if (twoFingerListener != null) twoFingerListener.onUp(pointers);
                                break;
                            case 3:
                                if (threeFingerListener != null) threeFingerListener.onUp();
                                break;
                            case 4:
                                if (fourFingerListener != null) fourFingerListener.onUp();
                                break;
                            case 5:
                                if (fiveFingerListener != null) fiveFingerListener.onUp();
                                break;
                        }
                        // Removes the lifting pointer, found by the id at the action index;
                        // previousPCount keeps its raised value.
                        pointers.remove(getPointerFromPointerId(event.getPointerId(event.getActionIndex())));
                        break;
                }
            } else {
                switch(action) {
                    case MotionEvent.ACTION_DOWN:
                        floatClick = false;
                        onOneDown(pointer);
                        // A fresh single-pointer gesture resets the count that gates later moves
                        // and ups.
                        previousPCount = 1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only the pointer with id 0 drives single-pointer moves.
                        if (actualPCount == 1 && pId == 0) {
                            // After a multi-finger gesture previousPCount stays above 1, so moves
                            // of the remaining finger return here and end handling of this event.
                            if (actualPCount >= previousPCount) {
                                // Deal with historical events
                                int history = event.getHistorySize();
                                // The history is thinned with step = history / 5 + 1, giving at
                                // most six onOneMove calls per event. Example: 12 historical
                                // samples give step 3, so i runs 0, 3, 6, 9, 12, and the pass
                                // where i equals history uses the current position.
                                int step = 1;
                                if (history > 5) step = (history / 5) + 1;
                                for (int i = 0; i < history + 1; i += step) {
                                    if (i == history) pointer.update(event, pIndex);
                                    else pointer.updateFromHistory(event, pIndex, i);
                                    onOneMove(pointer);
                                }
                            } else return;
                        } else if (actualPCount > 1 && pIndex == lastLivingPointer) {
                            // only the listener for the highest finger count that is set gets the move;
                            // without any of them, it is handled as a single pointer move
                            switch (actualPCount) {
                                // Example: with three fingers down and only the two-finger
                                // listener set, case 3 falls through to case 2 and
                                // twoFingerListener.onMove receives the list.
                                case 5:
                                    if (fiveFingerListener != null) {
                                        fiveFingerListener.onMove();
                                        break;
                                    }
                                case 4:
                                    if (fourFingerListener != null) {
                                        fourFingerListener.onMove();
                                        break;
                                    }
                                case 3:
                                    if (threeFingerListener != null) {
                                        threeFingerListener.onMove();
                                        break;
                                    }
                                case 2:
                                    if (twoFingerListener != null) {
                                        twoFingerListener.onMove(pointers);
                                        break;
                                    }
                                case 1:
                                    // pointer here is the one at the last index, not necessarily
                                    // the pointer with id 0.
                                    onOneMove(pointer);
                                    break;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // An up that follows a multi-finger gesture returns before reset; the next
                        // ACTION_DOWN clears the pointer list.
                        if (actualPCount >= previousPCount) {
                            onOneUp(pointer);
                        } else return;
                        // reset comes after onOneUp so that the up callbacks still see which zone
                        // and mode were active.
                        reset();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancel clears the zone state but not the pointer list, which the next
                        // ACTION_DOWN clears.
                        onOneCancel(pointer);
                        break;
                }
            }
        }
    }

    /**
     * Clears the pointers and all zone and mode flags; downX, downY, prevX, prevY and
     * previousPCount keep their values.
     */
    private void reset() {
        pointers.clear();
        inTopLeftCorner = false;
        inTopRightCorner = false;
        inBottomRightCorner = false;
        inBottomLeftCorner = false;
        inLeftEdge = false;
        inTopEdge = false;
        inRightEdge = false;
        inBottomEdge = false;
        slide = false;
        out = false;
    }

    /**
     * Linear search by id that returns null when no pointer has that id. It locks both this view
     * and the list.
     */
    private synchronized Pointer getPointerFromPointerId (int pId) {
        synchronized (pointers) {
            for (Pointer p : pointers)
                if (p.id == pId)
                    return p;
            return null;
        }
    }

    /**
     * Each zone's Down method only marks its zone and redraws; the matching Move methods ignore
     * their distances and only request a redraw.
     */
    public void onTopLeftCornerDown() {
        inTopLeftCorner = true;
        invalidate();
    }
    public void onTopLeftCornerMove(float distanceX, float distanceY) {
        invalidate();
    }
    
    public void onTopRightCornerDown() {
        inTopRightCorner = true;
        invalidate();
    }
    public void onTopRightCornerMove(float distanceX, float distanceY) {
        invalidate();
    }

    public void onBottomRightCornerDown() {
        inBottomRightCorner = true;
        invalidate();
    }
    public void onBottomRightCornerMove(float distanceX, float distanceY) {
        invalidate();
    }

    public void onBottomLeftCornerDown() {
        inBottomLeftCorner = true;
        invalidate();
    }
    public void onBottomLeftCornerMove(float distanceX, float distanceY) {
        invalidate();
    }

    public void onLeftEdgeDown() {
        inLeftEdge = true;
        invalidate();
    }
    public void onLeftEdgeMove(float distanceX, float distanceY) {
        invalidate();
    }

    public void onTopEdgeDown() {
        inTopEdge = true;
        invalidate();
    }
    public void onTopEdgeMove(float distanceX, float distanceY) {
        invalidate();
    }

    public void onRightEdgeDown() {
        inRightEdge = true;
        invalidate();
    }
    public void onRightEdgeMove(float distanceX, float distanceY) {
        invalidate();
    }

    public void onBottomEdgeDown() {
        inBottomEdge = true;
        invalidate();
    }
    public void onBottomEdgeMove(float distanceX, float distanceY) {
        invalidate();
    }

    /**
     * Zones are tested in a fixed order, corners before edges, and each only when one of its
     * listeners is set. Example with LEFT_EDGE and TOP_EDGE at 80: a down at (30, 30) goes to the
     * top-left corner if it has a listener. Otherwise it goes to the left edge, then to the top
     * edge, and only after those to the stylus, eraser or finger listener.
     */
    public void onOneDown(Pointer pointer) {
        float x = pointer.x;
        float y = pointer.y;
        if (((topLeftCornerClickListener != null) || (topLeftCornerPullListener != null)) && (x < LEFT_EDGE) && (y < TOP_EDGE)) {
            onTopLeftCornerDown();
        } else if (((topRightCornerClickListener != null) || (topRightCornerPullListener != null)) && (x > RIGHT_EDGE) && (y < TOP_EDGE)) {
            onTopRightCornerDown();
        } else if (((bottomRightCornerClickListener != null) || (bottomRightCornerPullListener != null)) && (x > RIGHT_EDGE) && (y > BOTTOM_EDGE)) {
            onBottomRightCornerDown();
        } else if (((bottomLeftCornerClickListener != null) || (bottomLeftCornerPullListener != null)) && (x < LEFT_EDGE) && (y > BOTTOM_EDGE)) {
            onBottomLeftCornerDown();
        } else if (((leftEdgeClickListener != null) || (leftEdgePullListener != null) || (leftEdgeSlideListener != null)) && (x < LEFT_EDGE)) {
            onLeftEdgeDown();
        } else if (((topEdgeClickListener != null) || (topEdgePullListener != null) || (topEdgeSlideListener != null)) && (y < TOP_EDGE)) {
            onTopEdgeDown();
        } else if (((rightEdgeClickListener != null) || (rightEdgePullListener != null) || (rightEdgeSlideListener != null)) && (x > RIGHT_EDGE)) {
            onRightEdgeDown();
        } else if (((bottomEdgeClickListener != null) || (bottomEdgePullListener != null) || (bottomEdgeSlideListener != null)) && (y > BOTTOM_EDGE)) {
            onBottomEdgeDown();
        } else if (pointer.isStylus() && stylusListener != null) {
            stylusListener.onDown(pointer, button2Pressed);
        } else if (pointer.isEraser() && eraserListener != null) {
            eraserListener.onDown(pointer);
        } else if (fingerListener != null) fingerListener.onDown(pointer);

        // Recorded for every down, in a zone or not, as the origin for later pull and slide
        // distances.
        downX = x;
        downY = y;
    }
    /**
     * Takes offsets from the down point and routes them by the zone flag set on down; the first
     * matching branch wins.
     */
    public void onOneMove(Pointer pointer) {
        float dx = pointer.x - downX;
        float dy = pointer.y - downY;
        float dr = UsefulMethods.dist(downX, downY, pointer.x, pointer.y);
        // Corners latch out once the pointer is more than MOVE_DISTANCE from the down point, then
        // report onPull on every move, even after the pointer comes back. The amount is dr minus
        // the threshold, floored at 0: with MOVE_DISTANCE 20, dr 35 gives 15 and dr 12 gives 0.
        if (inTopLeftCorner) {
            if (dr > MOVE_DISTANCE) out = true;
            if (out) {
                if (topLeftCornerPullListener != null)
                    topLeftCornerPullListener.onPull((dr - MOVE_DISTANCE < 0)?0:(dr - MOVE_DISTANCE), downX, downY, pointer.x, pointer.y);
            }
        } else if (inTopRightCorner) {
            if (dr > MOVE_DISTANCE) out = true;
            if (out) {
                if (topRightCornerPullListener != null)
                    topRightCornerPullListener.onPull((dr - MOVE_DISTANCE < 0)?0:(dr - MOVE_DISTANCE), downX, downY, pointer.x, pointer.y);
            }
        } else if (inBottomRightCorner) {
            if (dr > MOVE_DISTANCE) out = true;
            if (out) {
                if (bottomRightCornerPullListener != null)
                    bottomRightCornerPullListener.onPull((dr - MOVE_DISTANCE < 0)?0:(dr - MOVE_DISTANCE), downX, downY, pointer.x, pointer.y);
            }
        } else if (inBottomLeftCorner) {
            if (dr > MOVE_DISTANCE) out = true;
            if (out) {
                if (bottomLeftCornerPullListener != null)
                    bottomLeftCornerPullListener.onPull((dr - MOVE_DISTANCE < 0)?0:(dr - MOVE_DISTANCE), downX, downY, pointer.x, pointer.y);
            }
        } else if (inLeftEdge) {
            // On the left edge, vertical motion past the threshold starts a slide and horizontal
            // motion starts a pull. The slide test runs first, so the slide wins if both pass in
            // one event; once either latches, the other can no longer start.
            if (!slide && !out && leftEdgeSlideListener != null && Math.abs(dy) > MOVE_DISTANCE) {
                slide = true;
                leftEdgeSlideListener.onSlideStart();
            }
            if (!slide && !out && leftEdgePullListener != null && Math.abs(dx) > MOVE_DISTANCE) {
                out = true;
                leftEdgePullListener.onPullStart();
            }
            if (slide) {
                // Example: view height 1920, down at y 900 and now at y 700 gives onSlide(700,
                // 1920, -200).
                leftEdgeSlideListener.onSlide(pointer.y, height, dy);
            } else if (out) {
                // The amount grows as the finger moves right: dx 50 with MOVE_DISTANCE 20 gives
                // 30, and leftward motion gives 0.
                leftEdgePullListener.onPull((dx - MOVE_DISTANCE < 0) ? 0 : (dx - MOVE_DISTANCE), downX, downY, pointer.x, pointer.y);
            }
        } else if (inTopEdge) {
            // The top edge swaps the axes: horizontal motion slides along it and vertical motion
            // pulls.
            if (!slide && !out && topEdgeSlideListener != null && Math.abs(dx) > MOVE_DISTANCE) {
                slide = true;
                topEdgeSlideListener.onSlideStart();
            }
            if (!slide && !out && topEdgePullListener != null && Math.abs(dy) > MOVE_DISTANCE) {
                out = true;
                topEdgePullListener.onPullStart();
            }
            if (slide) {
                topEdgeSlideListener.onSlide(pointer.x, width, dx);
            } else if (out) {
                topEdgePullListener.onPull((dy - MOVE_DISTANCE < 0)?0:(dy - MOVE_DISTANCE), downX, downY, pointer.x, pointer.y);
            }
        } else if (inRightEdge) {
            // The right edge uses the same slide and pull tests as the left edge.
            if (!slide && !out && rightEdgeSlideListener != null && Math.abs(dy) > MOVE_DISTANCE) {
                slide = true;
                rightEdgeSlideListener.onSlideStart();
            }
            if (!slide && !out && rightEdgePullListener != null && Math.abs(dx) > MOVE_DISTANCE) {
                out = true;
                rightEdgePullListener.onPullStart();
            }
            if (slide) {
                rightEdgeSlideListener.onSlide(pointer.y, height, dy);
            } else if (out) {
                // The amount is -(dx - MOVE_DISTANCE), floored at 0; with MOVE_DISTANCE 20, dx -50
                // gives 70.
                rightEdgePullListener.onPull((-(dx - MOVE_DISTANCE) < 0)?0:-(dx - MOVE_DISTANCE), downX, downY, pointer.x, pointer.y);
            }
        } else if (inBottomEdge) {
            // The bottom edge mirrors the top edge, and its pull amount -(dy - MOVE_DISTANCE),
            // floored at 0, turns dy -50 with MOVE_DISTANCE 20 into 70.
            if (!slide && !out && bottomEdgeSlideListener != null && Math.abs(dx) > MOVE_DISTANCE) {
                slide = true;
                bottomEdgeSlideListener.onSlideStart();
            }
            if (!slide && !out && bottomEdgePullListener != null && Math.abs(dy) > MOVE_DISTANCE) {
                out = true;
                bottomEdgePullListener.onPullStart();
            }
            if (slide) {
                bottomEdgeSlideListener.onSlide(pointer.x, width, dx);
            } else if (out) {
                bottomEdgePullListener.onPull((-(dy - MOVE_DISTANCE) < 0)?0:-(dy - MOVE_DISTANCE), downX, downY, pointer.x, pointer.y);
            }
        } else if (pointer.isStylus() && stylusListener != null) {
            stylusListener.onMove(pointer, button2Pressed);
        } else if (pointer.isEraser() && eraserListener != null) {
            eraserListener.onMove(pointer);
        } else if (fingerListener != null) fingerListener.onMove(pointer);

        // Stored after every move, zone moves included, for the lines onDraw draws.
        prevX = pointer.x;
        prevY = pointer.y;
    }
    /**
     * Ends the gesture in the zone chosen on down: a click if neither out nor slide latched,
     * otherwise the matching finish callback. Without a zone, the up goes to the stylus, eraser or
     * finger listener by pointer type.
     */
    public void onOneUp(Pointer pointer) {
        if (inTopLeftCorner) {
            if (!out) {
                if (topLeftCornerClickListener != null)
                    topLeftCornerClickListener.onClick();
            } else {
                if (topLeftCornerPullListener != null)
                    topLeftCornerPullListener.onPullFinish();
            }
        } else if (inTopRightCorner) {
            if (!out) {
                if (topRightCornerClickListener != null)
                    topRightCornerClickListener.onClick();
            } else {
                if (topRightCornerPullListener != null)
                    topRightCornerPullListener.onPullFinish();
            }
        } else if (inBottomRightCorner) {
            if (!out) {
                if (bottomRightCornerClickListener != null)
                    bottomRightCornerClickListener.onClick();
            } else {
                if (bottomRightCornerPullListener != null)
                    bottomRightCornerPullListener.onPullFinish();
            }
        } else if (inBottomLeftCorner) {
            if (!out) {
                if (bottomLeftCornerClickListener != null)
                    bottomLeftCornerClickListener.onClick();
            } else {
                if (bottomLeftCornerPullListener != null)
                    bottomLeftCornerPullListener.onPullFinish();
            }
        } else if (inLeftEdge) {
            // For edges slide is tested before out, though only one of them can have latched.
            if (!out && !slide) {
                if (leftEdgeClickListener != null)
                    leftEdgeClickListener.onClick();
            } else if (slide && leftEdgeSlideListener != null) {
                leftEdgeSlideListener.onSlideFinish();
            } else if (out && leftEdgePullListener != null) {
                leftEdgePullListener.onPullFinish();
            }
        } else if (inTopEdge) {
            if (!out && !slide) {
                if (topEdgeClickListener != null)
                    topEdgeClickListener.onClick();
            } else if (slide && topEdgeSlideListener != null) {
                topEdgeSlideListener.onSlideFinish();
            } else if (out && topEdgePullListener != null){
                topEdgePullListener.onPullFinish();
            }
        } else if (inRightEdge) {
            if (!out && !slide) {
                if (rightEdgeClickListener != null)
                    rightEdgeClickListener.onClick();
            } else if (slide && rightEdgeSlideListener != null) {
                rightEdgeSlideListener.onSlideFinish();
            } else if (out && rightEdgePullListener != null){
                rightEdgePullListener.onPullFinish();
            }
        } else if (inBottomEdge) {
            if (!out && !slide) {
                if (bottomEdgeClickListener != null)
                    bottomEdgeClickListener.onClick();
            } else if (slide && bottomEdgeSlideListener != null) {
                bottomEdgeSlideListener.onSlideFinish();
            } else if (out && bottomEdgePullListener != null){
                bottomEdgePullListener.onPullFinish();
            }
        } else if (pointer.isStylus() && stylusListener != null) {
            stylusListener.onUp(pointer, button2Pressed);
        } else if (pointer.isEraser() && eraserListener != null) {
            eraserListener.onUp(pointer);
        } else if (fingerListener != null) fingerListener.onUp(pointer);
    }
    /**
     * Clears the zone and mode flags and notifies the listener for the pointer's type. It keeps
     * the pointer list, calls no zone listener's finish, and reads the pointer's type, so pointer
     * must not be null.
     */
    public void onOneCancel(Pointer pointer) {
        inTopLeftCorner = false;
        inTopRightCorner = false;
        inBottomRightCorner = false;
        inBottomLeftCorner = false;
        inLeftEdge = false;
        inTopEdge = false;
        inRightEdge = false;
        inBottomEdge = false;
        slide = false;
        out = false;
        if (pointer.isStylus() && stylusListener != null) {
            stylusListener.onCancel();
        } else if (pointer.isEraser() && eraserListener != null) {
            eraserListener.onCancel();
        } else if (fingerListener != null) fingerListener.onCancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The multi-finger listeners in debug_2 switch background while fingers are down.
        canvas.drawColor(background);

        // Paints are created anew on every draw.
        Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint palmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint fingerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint stylusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(5);
        // The other paints copy the frame's stroke style and 5 px width before any color is set;
        // activePaint gets no color of its own and keeps the default Paint color.
        activePaint.set(framePaint);
        palmPaint.set(framePaint);
        fingerPaint.set(framePaint);
        stylusPaint.set(framePaint);
        erasePaint.set(framePaint);

        framePaint.setColor(Color.GRAY);
        palmPaint.setColor(Color.RED);
        fingerPaint.setColor(Color.BLACK);
        stylusPaint.setColor(Color.BLUE);
        erasePaint.setColor(Color.YELLOW);

        // Before a pull, the whole corner is stroked with activePaint; during a pull, the corner
        // is stroked gray with a line from the down point to the latest point.
        if (inTopLeftCorner) {
            RectF rect = new RectF(0, 0, LEFT_EDGE, TOP_EDGE);
            if (!out) {
                canvas.drawRect(rect, activePaint);
            } else {
                canvas.drawRect(rect, framePaint);
                canvas.drawLine(downX, downY, prevX, prevY, activePaint);
            }
        } else if (inTopRightCorner) {
            RectF rect = new RectF(RIGHT_EDGE, 0, width, TOP_EDGE);
            if (!out) {
                canvas.drawRect(rect, activePaint);
            } else {
                canvas.drawRect(rect, framePaint);
                canvas.drawLine(downX, downY, prevX, prevY, activePaint);
            }
        } else if (inBottomRightCorner) {
            RectF rect = new RectF(RIGHT_EDGE, BOTTOM_EDGE, width, height);
            if (!out) {
                canvas.drawRect(rect, activePaint);
            } else {
                canvas.drawRect(rect, framePaint);
                canvas.drawLine(downX, downY, prevX, prevY, activePaint);
            }
        } else if (inBottomLeftCorner) {
            RectF rect = new RectF(0, BOTTOM_EDGE, LEFT_EDGE, height);
            if (!out) {
                canvas.drawRect(rect, activePaint);
            } else {
                canvas.drawRect(rect, framePaint);
                canvas.drawLine(downX, downY, prevX, prevY, activePaint);
            }
        } else if (inLeftEdge) {
            // A left-edge pull draws a full-height line at the latest x, and a slide draws a short
            // mark across the strip at the latest y.
            RectF rect = new RectF(0, 0, LEFT_EDGE, height);
            if (out) {
                canvas.drawRect(rect, framePaint);
                canvas.drawLine(prevX, 0, prevX, height, activePaint);
            } else if (slide) {
                canvas.drawRect(rect, framePaint);
                canvas.drawLine(0, prevY, LEFT_EDGE, prevY, activePaint);
            } else {
                canvas.drawRect(rect, activePaint);
            }
        } else if (inTopEdge) {
            // A top-edge pull draws a full-width line at the latest y, and a slide draws a short
            // mark down the strip at the latest x.
            RectF rect = new RectF(0, 0, width, TOP_EDGE);
            canvas.drawRect(rect, framePaint);
            if (out) {
                canvas.drawRect(rect, framePaint);
                canvas.drawLine(0, prevY, width, prevY, activePaint);
            } else if (slide) {
                canvas.drawRect(rect, framePaint);
                canvas.drawLine(prevX, 0, prevX, TOP_EDGE, activePaint);
            } else {
                canvas.drawRect(rect, activePaint);
            }
        } else if (inRightEdge) {
            // The right edge is drawn like the left, with its strip spanning RIGHT_EDGE to the
            // view width.
            RectF rect = new RectF(RIGHT_EDGE, 0, width, height);
            canvas.drawRect(rect, framePaint);
            if (out) {
                canvas.drawRect(rect, framePaint);
                canvas.drawLine(prevX, 0, prevX, height, activePaint);
            } else if (slide) {
                canvas.drawRect(rect, framePaint);
                canvas.drawLine(RIGHT_EDGE, prevY, width, prevY, activePaint);
            } else {
                canvas.drawRect(rect, activePaint);
            }
        } else if (inBottomEdge) {
            // The bottom edge is drawn like the top, with its strip spanning BOTTOM_EDGE to the
            // view height.
            RectF rect = new RectF(0, BOTTOM_EDGE, width, height);
            canvas.drawRect(rect, framePaint);
            if (out) {
                canvas.drawRect(rect, framePaint);
                canvas.drawLine(0, prevY, width, prevY, activePaint);
            } else if (slide) {
                canvas.drawRect(rect, framePaint);
                canvas.drawLine(prevX, BOTTOM_EDGE, prevX, height, activePaint);
            } else {
                canvas.drawRect(rect, activePaint);
            }
        }
        // Each tracked pointer is circled. An alive pointer's radius scales with pressure, so
        // pressure 0.4 gives 20 px for a stylus and 40 px for an eraser or finger; any other
        // pointer gets a fixed 200 px red circle.
        for (Pointer p : pointers) {
            if (p.alive) {
                if (p.isStylus()) {
                    // Green while the tertiary stylus button is held, blue otherwise.
                    if (button2Pressed)
                        stylusPaint.setColor(Color.GREEN);
                    else
                        stylusPaint.setColor(Color.BLUE);
                    canvas.drawCircle(p.x, p.y, 50 * p.pressure, stylusPaint);
                } else if (p.isEraser()) {
                    canvas.drawCircle(p.x, p.y, 100 * p.pressure, erasePaint);
                } else {
                    canvas.drawCircle(p.x, p.y, 100 * p.pressure, fingerPaint);
                }
            } else {
                canvas.drawCircle(p.x, p.y, 200, palmPaint);
            }
        }
    }

    /**
     * Each setter replaces the stored listener. Null turns that callback off, and a zone left with
     * no listeners at all is never claimed on down.
     */
    public void setFingerListener(OnFingerListener fingerListener) {
        this.fingerListener = fingerListener;
    }

    public void setEraserListener(OnEraserListener eraserListener) {
        this.eraserListener = eraserListener;
    }

    public void setStylusListener(OnStylusListener stylusListener) {
        this.stylusListener = stylusListener;
    }

    public void setTwoFingerListener(OnTwoFingerListener twoFingerListener) {
        this.twoFingerListener = twoFingerListener;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
    }

    public void setOnLongpressListener(OnLongpressListener longpressListener) {
        this.longpressListener = longpressListener;
    }

    public void setThreeFingerListener(OnThreeFingerListener threeFingerListener) {
        this.threeFingerListener = threeFingerListener;
    }

    public void setFourFingerListener(OnFourFingerListener fourFingerListener) {
        this.fourFingerListener = fourFingerListener;
    }

    public void setFiveFingerListener(OnFiveFingerListener fiveFingerListener) {
        this.fiveFingerListener = fiveFingerListener;
    }

    public void setTopLeftCornerClickListener(OnClickListener topLeftCornerClickListener) {
        this.topLeftCornerClickListener = topLeftCornerClickListener;
    }

    public void setTopRightCornerClickListener(OnClickListener topRightCornerClickListener) {
        this.topRightCornerClickListener = topRightCornerClickListener;
    }

    public void setBottomRightCornerClickListener(OnClickListener bottomRightCornerClickListener) {
        this.bottomRightCornerClickListener = bottomRightCornerClickListener;
    }

    /**
     * Stores the bottom-left corner click listener; the overload below with the same name takes
     * the pull listener.
     */
    public void setBottomLeftClickListener(OnClickListener bottomLeftCornerClickListener) {
        this.bottomLeftCornerClickListener = bottomLeftCornerClickListener;
    }

    public void setTopLeftPullListener(OnPullListener topLeftCornerPullListener) {
        this.topLeftCornerPullListener = topLeftCornerPullListener;
    }

    public void setTopRightCornerPullListener(OnPullListener topRightCornerPullListener) {
        this.topRightCornerPullListener = topRightCornerPullListener;
    }

    public void setBottomRightPullListener(OnPullListener bottomRightCornerPullListener) {
        this.bottomRightCornerPullListener = bottomRightCornerPullListener;
    }

    /**
     * Although it shares the click setter's name, this overload stores the bottom-left corner pull
     * listener.
     */
    public void setBottomLeftClickListener(OnPullListener bottomLeftCornerPullListener) {
        this.bottomLeftCornerPullListener = bottomLeftCornerPullListener;
    }

    public void setLeftEdgeClickListener(OnClickListener leftEdgeClickListener) {
        this.leftEdgeClickListener = leftEdgeClickListener;
    }

    public void setTopEdgeClickListener(OnClickListener topEdgeClickListener) {
        this.topEdgeClickListener = topEdgeClickListener;
    }

    public void setRightEdgeClickListener(OnClickListener rightEdgeClickListener) {
        this.rightEdgeClickListener = rightEdgeClickListener;
    }

    public void setBottomEdgeClickListener(OnClickListener bottomEdgeClickListener) {
        this.bottomEdgeClickListener = bottomEdgeClickListener;
    }

    public void setLeftEdgePullListener(OnPullListener leftEdgePullListener) {
        this.leftEdgePullListener = leftEdgePullListener;
    }

    public void setTopEdgePullListener(OnPullListener topEdgePullListener) {
        this.topEdgePullListener = topEdgePullListener;
    }

    public void setRightEdgePullListener(OnPullListener rightEdgePullListener) {
        this.rightEdgePullListener = rightEdgePullListener;
    }

    public void setBottomEdgePullListener(OnPullListener bottomEdgePullListener) {
        this.bottomEdgePullListener = bottomEdgePullListener;
    }

    public void setLeftEdgeSlideListener(OnSlideListener leftEdgeSlideListener) {
        this.leftEdgeSlideListener = leftEdgeSlideListener;
    }

    public void setTopEdgeSlideListener(OnSlideListener topEdgeSlideListener) {
        this.topEdgeSlideListener = topEdgeSlideListener;
    }

    public void setRightEdgeSlideListener(OnSlideListener rightEdgeSlideListener) {
        this.rightEdgeSlideListener = rightEdgeSlideListener;
    }

    public void setBottomEdgeSlideListener(OnSlideListener bottomEdgeSlideListener) {
        this.bottomEdgeSlideListener = bottomEdgeSlideListener;
    }

    /**
     * Installs sample listeners on every zone and input type, replacing any already set. Zone
     * clicks and stylus button clicks show a Toast, and the two- to five-finger listeners recolor
     * the background while fingers are down.
     */
    private void debug_2() {
        topLeftCornerClickListener = new OnClickListener() {
            @Override
            public void onClick() {
                Toast.makeText(getContext(), "Top Left clicked", Toast.LENGTH_SHORT).show();
            }
        };

        topRightCornerClickListener = new OnClickListener() {
            @Override
            public void onClick() {
                Toast.makeText(getContext(), "Top Right clicked", Toast.LENGTH_SHORT).show();
            }
        };

        bottomRightCornerClickListener = new OnClickListener() {
            @Override
            public void onClick() {
                Toast.makeText(getContext(), "Bottom Right clicked", Toast.LENGTH_SHORT).show();
            }
        };

        bottomLeftCornerClickListener = new OnClickListener() {
            @Override
            public void onClick() {
                Toast.makeText(getContext(), "Bottom Left clicked", Toast.LENGTH_SHORT).show();
            }
        };

        topLeftCornerPullListener = new OnPullListener() {
            @Override
            public void onPullStart() {

            }
            @Override
            public void onPull(float amount, float originX, float originY, float x, float y) {
            }

            @Override
            public void onPullFinish() {
            }
        };

        topRightCornerPullListener = new OnPullListener() {
            @Override
            public void onPullStart() {

            }
            @Override
            public void onPull(float amount, float originX, float originY, float x, float y) {
            }

            @Override
            public void onPullFinish() {
            }
        };

        bottomRightCornerPullListener = new OnPullListener() {
            @Override
            public void onPullStart() {

            }
            @Override
            public void onPull(float amount, float originX, float originY, float x, float y) {
            }

            @Override
            public void onPullFinish() {
            }
        };

        bottomLeftCornerPullListener = new OnPullListener() {
            @Override
            public void onPullStart() {

            }
            @Override
            public void onPull(float amount, float originX, float originY, float x, float y) {
            }

            @Override
            public void onPullFinish() {
            }
        };

        leftEdgeClickListener = new OnClickListener() {

            @Override
            public void onClick() {
                Toast.makeText(getContext(), "Left clicked", Toast.LENGTH_SHORT).show();
            }
        };

        leftEdgePullListener = new OnPullListener() {
            @Override
            public void onPullStart() {

            }
            @Override
            public void onPull(float amount, float originX, float originY, float x, float y) {
            }

            @Override
            public void onPullFinish() {
            }
        };

        leftEdgeSlideListener = new OnSlideListener() {
            @Override
            public void onSlideStart() {

            }

            @Override
            public void onSlide(float value, float max, float startValue) {

            }

            @Override
            public void onSlideFinish() {

            }
        };

        topEdgeClickListener = new OnClickListener() {
            @Override
            public void onClick() {
                Toast.makeText(getContext(), "Top clicked", Toast.LENGTH_SHORT).show();
            }
        };

        topEdgePullListener = new OnPullListener() {
            @Override
            public void onPullStart() {

            }
            @Override
            public void onPull(float amount, float originX, float originY, float x, float y) {
            }

            @Override
            public void onPullFinish() {
            }
        };

        topEdgeSlideListener = new OnSlideListener() {
            @Override
            public void onSlideStart() {

            }

            @Override
            public void onSlide(float value, float max, float startValue) {

            }

            @Override
            public void onSlideFinish() {

            }
        };

        rightEdgeClickListener = new OnClickListener() {
            @Override
            public void onClick() {
                Toast.makeText(getContext(), "Right clicked", Toast.LENGTH_SHORT).show();
            }
        };

        rightEdgePullListener = new OnPullListener() {
            @Override
            public void onPullStart() {

            }
            @Override
            public void onPull(float amount, float originX, float originY, float x, float y) {
            }

            @Override
            public void onPullFinish() {
            }
        };

        rightEdgeSlideListener = new OnSlideListener() {
            @Override
            public void onSlideStart() {

            }

            @Override
            public void onSlide(float value, float max, float startValue) {

            }

            @Override
            public void onSlideFinish() {

            }
        };

        bottomEdgeClickListener = new OnClickListener() {
            @Override
            public void onClick() {
                Toast.makeText(getContext(), "Bottom clicked", Toast.LENGTH_SHORT).show();
            }
        };

        bottomEdgePullListener = new OnPullListener() {
            @Override
            public void onPullStart() {

            }
            @Override
            public void onPull(float amount, float originX, float originY, float x, float y) {
            }

            @Override
            public void onPullFinish() {
            }
        };

        bottomEdgeSlideListener = new OnSlideListener() {
            @Override
            public void onSlideStart() {

            }

            @Override
            public void onSlide(float value, float max, float startValue) {

            }

            @Override
            public void onSlideFinish() {

            }
        };

        stylusListener = new OnStylusListener() {

            @Override
            public void onDown(Pointer pointer, boolean button2Pressed) {

            }

            @Override
            public void onMove(Pointer pointer, boolean button2Pressed) {

            }

            @Override
            public void onUp(Pointer pointer, boolean button2Pressed) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onButton1Click() {
                Toast.makeText(getContext(), "Stylus Button 1 Clicked", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onButton2Click() {
                Toast.makeText(getContext(), "Stylus Button 2 Clicked", Toast.LENGTH_SHORT).show();
            }
        };

        eraserListener = new OnEraserListener() {

            @Override
            public void onDown(Pointer pointer) {

            }

            @Override
            public void onMove(Pointer pointer) {

            }

            @Override
            public void onUp(Pointer pointer) {

            }

            @Override
            public void onCancel() {

            }
        };

        fingerListener = new OnFingerListener() {

            @Override
            public void onDown(Pointer pointer) {

            }

            @Override
            public void onMove(Pointer pointer) {

            }

            @Override
            public void onUp(Pointer pointer) {

            }

            @Override
            public void onCancel() {

            }
        };

        // These check the size of the shared pointers list: onDown turns the background red when
        // two or more pointers are tracked, and onUp turns it back to white.
        twoFingerListener = new OnTwoFingerListener() {
            @Override
            public void onDown(List<Pointer> pointers) {
                if (pointers.size() >= 2) background = Color.RED;
            }

            @Override
            public void onMove(List<Pointer> pointers) {
                if (pointers.size() >= 2) ;
            }

            @Override
            public void onUp(List<Pointer> pointers) {
                if (pointers.size() >= 2) background = Color.WHITE;

            }

            @Override
            public void onCancel() {
                if (pointers.size() >= 2);
            }
        };

        // For three, four and five fingers the background becomes blue, cyan or magenta on down
        // and white on up, each guarded by the size of the view's pointers list.
        threeFingerListener = new OnThreeFingerListener() {
            @Override
            public void onDown() {
                if (pointers.size() >= 3) background = Color.BLUE;
            }

            @Override
            public void onMove() {
                if (pointers.size() >= 3);
            }

            @Override
            public void onUp() {
                if (pointers.size() >= 3) background = Color.WHITE;

            }

            @Override
            public void onCancel() {
                if (pointers.size() >= 3);
            }
        };

        fourFingerListener = new OnFourFingerListener() {
            @Override
            public void onDown() {
                if (pointers.size() >= 4) background = Color.CYAN;
            }

            @Override
            public void onMove() {
                if (pointers.size() >= 4);
            }

            @Override
            public void onUp() {
                if (pointers.size() >= 4) background = Color.WHITE;

            }

            @Override
            public void onCancel() {
                if (pointers.size() >= 4);
            }
        };

        fiveFingerListener = new OnFiveFingerListener() {
            @Override
            public void onDown() {
                if (pointers.size() >= 5) background = Color.MAGENTA;
            }

            @Override
            public void onMove() {
                if (pointers.size() >= 5);
            }

            @Override
            public void onUp() {
                if (pointers.size() >= 5) background = Color.WHITE;

            }

            @Override
            public void onCancel() {
                if (pointers.size() >= 5);
            }
        };
    }
}

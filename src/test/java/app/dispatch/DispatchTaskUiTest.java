/*
 * Runs DispatchTask with each kind from 1 to 10, 15 and 16, and with an AuthRequest and
 * AuthResult, against small targets. Counters and fields show each task reached its target only
 * when that target's preconditions held. Android views are subclassed to record touch actions,
 * posted frames and list scrolls instead of acting on them, so the scroll frame runs only when the
 * test calls it.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.printer.RecordingListener;
import auth.AuthRequest;
import auth.AuthSession;
import authclient.AuthActivity;
import authresult.AuthResult;
import fragment.DialogController;
import fragment.DialogFragmentHost;
import fragment.FragmentController;
import media.AudioCallback;
import media.CodecHolder;
import popup.PopupMenuListener;
import scroll.ScrollAnimator;
import viewstate.ViewState;
import widget.MenuPresenter;
import widget.ToolbarView;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskUiTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void viewRefreshesOnlyWhenAttachedMeasuredVisibleAndHeard() {
        ViewState state = new ViewState();
        state.listener = new Object();
        state.isAttached = true;
        state.isMeasured = true;
        new DispatchTask(1, state).run();
        // Attached, measured and with a listener, but not visible, so kind 1 does not refresh.
        assertEquals(0, state.refreshes);
        state.isVisible = true;
        new DispatchTask(1, state).run();
        assertEquals(1, state.refreshes);
    }

    @Test
    public void scrollFrameScrollsByTheEasedAmountUntilTheRampDownEnds() {
        List<Integer> actions = new ArrayList<>();
        List<Runnable> frames = new ArrayList<>();
        List<Integer> scrolls = new ArrayList<>();
        ScrollAnimator animator = new ScrollAnimator();
        // Records touch actions and keeps posted frames instead of running them, so the test
        // decides when each frame runs.
        animator.targetView = new View(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                actions.add(event.getAction());
                return true;
            }

            @Override
            public void postOnAnimation(Runnable action) {
                frames.add(action);
            }
        };
        // Records each scroll amount instead of scrolling.
        animator.listView = new ListView(context) {
            @Override
            public void scrollListBy(int y) {
                scrolls.add(y);
            }
        };
        animator.animating = true;
        // needsCancel makes the first frame send a cancel event to the target view.
        animator.needsCancel = true;
        animator.shouldAnimate = true;
        long now = AnimationUtils.currentAnimationTimeMillis();
        animator.scroller.deltaTime = now - 50;
        animator.scroller.value = 0.25f;
        animator.scroller.targetVelocityY = 4;
        DispatchTask frame = new DispatchTask(2, animator);
        frame.run();
        frame.run();
        // 50 ms at 4 px/ms, eased by 4p - 4p^2 = 0.75; the second frame has no time to scroll.
        assertEquals(List.of(150, 0), scrolls);
        // Only one cancel across two frames, so the first frame clears the need.
        assertEquals(List.of(MotionEvent.ACTION_CANCEL), actions);
        // Each frame reposts itself once.
        assertEquals(List.of(frame, frame), frames);

        animator.scroller.deltaTime = 0;
        // A deltaTime of zero makes the frame throw.
        assertThrows(RuntimeException.class, frame::run);

        animator.scroller.stopTime = 1;
        // With a stop time set and a ramp-down that has already run out, the frame stops animating
        // and scrolls nothing more.
        animator.scroller.rampDownDuration = now - 2;
        frame.run();
        assertFalse(animator.animating);
        assertEquals(2, scrolls.size());
    }

    @Test
    public void dialogAndFragmentTasksReachTheirTargets() {
        PopupMenuListener popup = new PopupMenuListener();
        new DispatchTask(3, popup).run();
        // Kind 3 dismisses the popup with the value 0.
        assertEquals(Integer.valueOf(0), popup.dismissedWith);

        List<DialogInterface> dismissed = new ArrayList<>();
        DialogFragmentHost host = new DialogFragmentHost();
        host.dialog = new Dialog(context);
        // Records each dialog dismissed, so kind 4 is shown to pass the host's own dialog.
        host.dismissListener = dismissed::add;
        new DispatchTask(4, host).run();
        assertEquals(List.of(host.dialog), dismissed);

        FragmentController fragment = new FragmentController();
        new DispatchTask(5, fragment).run();
        // Kind 5 does nothing while animationInfo is null.
        assertEquals(0, fragment.ensured);
        fragment.animationInfo = new Object();
        new DispatchTask(5, fragment).run();
        assertEquals(1, fragment.ensured);

        DialogController dialogs = new DialogController();
        new DispatchTask(6, dialogs).run();
        assertEquals(1, dialogs.executions);
    }

    @Test
    public void mediaAndSignInTasksReachTheirTargets() {
        // No assertion: this only shows kind 7 runs without throwing.
        new DispatchTask(7, new CodecHolder()).run();

        AudioCallback callback = new AudioCallback();
        callback.failure = new IllegalStateException("released");
        new DispatchTask(8, callback).run();
        // The callback runs once even with a failure set.
        assertEquals(1, callback.calls);

        AuthSession session = new AuthSession();
        new DispatchTask(9, session).run();
        assertEquals(1, session.signOuts);

        session.client = new AuthActivity();
        RecordingListener listener = new RecordingListener();
        listener.owner = session;
        // Kind 10 reaches the session through the listener's owner and disconnects its client.
        new DispatchTask(10, listener).run();
        assertEquals("authclient.AuthActivity disconnecting because it was signed out.", session.client.disconnectReason);

        // With these freshly built objects the auth task throws NullPointerException.
        assertThrows(NullPointerException.class, new DispatchTask(new AuthRequest(), new AuthResult())::run);
    }

    @Test
    public void toolbarTasksRefreshAndShowTheOverflowMenu() {
        ToolbarView toolbarView = new ToolbarView(context);
        toolbarView.pendingRefresh = new Object();
        // Read first, so the check does not assume the count starts at zero.
        int before = toolbarView.stateChanges;
        new DispatchTask(15, toolbarView).run();
        assertNull(toolbarView.pendingRefresh);
        assertEquals(before + 1, toolbarView.stateChanges);

        Toolbar toolbar = new Toolbar();
        new DispatchTask(16, toolbar).run();
        toolbar.mMenuView = new ActionMenuView();
        // Runs with no menu view, then with no presenter, without throwing.
        new DispatchTask(16, toolbar).run();
        MenuPresenter presenter = new MenuPresenter();
        toolbar.mMenuView.mPresenter = presenter;
        new DispatchTask(16, toolbar).run();
        // With a presenter the overflow menu is shown once and the presenter is kept.
        assertEquals(1, presenter.overflowShown);
        assertSame(presenter, toolbar.mMenuView.mPresenter);
    }
}

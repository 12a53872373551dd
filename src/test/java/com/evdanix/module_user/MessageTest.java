/*
 * Checks the parent message list end to end against the stub server. The test logs in by SMS code,
 * sends one message to the account, and opens the message list from the parent centre. It then
 * reads one message in its detail screen and taps another that opens a web page, checking that
 * each read lowers the server's unread count. Last, it deletes a message in edit mode. Each step
 * waits on the main looper through Screens until the UI or the server shows the expected state.
 */
package com.evdanix.module_user;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_user.message.message.view.MessageDetailActivity;
import com.evdanix.module_user.message.message.view.MessageListActivity;
import com.evdanix.module_user.message.message.widget.PullToRefreshRecyclerView;
import com.evdanix.module_user.parentcenter.Bean.MessageCount;
import com.evdanix.module_user.parentcenter.activity.ParentCenterMainActivity;
import com.evdanix.module_user.parentcenter.eyeprotect.ParentApi;
import com.evdanix.module_library.retrofit.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

import static com.evdanix.module_user.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The landscape 960x540dp qualifiers are the same ones Screens.keyboardUpAndDown restores after
 * shrinking the window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class MessageTest {
    /**
     * One account is used for the whole test: the server message, the login and every unread query
     * target it.
     */
    private static final String PHONE = "13933330001";
    private StubServer server;

    @Before
    public void setUp() {
        // The server starts before freshProcess, and freshProcess clears the token left by earlier
        // tests so that loginWithCode really logs in again.
        server = ServerSetting.start();
        freshProcess();
    }

    private static int unread() {
        // Each await on unread() sends a new request, so the loop sees the server's count change
        // rather than a cached value.
        Result<MessageCount> count = call(ParentApi.class, ParentApi::getUnreadMessagesCount);
        return count.getData().getCount();
    }

    /** Taps the picture of the message in row POSITION. */
    private static void tapMessage(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition only returns rows that are laid out, so callers first
        // wait until the row has a holder.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_container).performClick();
        idle();
    }

    @Test
    public void messagesAreListedReadAndDeleted() {
        loginWithCode(server, PHONE);
        server.sendMessage(PHONE, 2, "Class news", "Unit 2 is out");
        ParentCenterMainActivity centre = open(route("ParentCenterMainActivity"));
        click(centre, R.id.tv_message);
        MessageListActivity messages = follow(centre);
        PullToRefreshRecyclerView pull = messages.findViewById(R.id.pullToRefreshRecyclerView);
        RecyclerView list = pull.getRefreshableView();
        // Three rows are awaited although only one message is sent here, so two come from the
        // account's state on the stub server. Waiting for a holder at position 2 lets later taps
        // reach rows 0 to 2.
        await(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        assertEquals("Class news", ((android.widget.TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.messageTextView)).getText().toString());

        swipeLeft(pull);
        // A refresh can end without the finished toast, so both the toast text and the stopped
        // spinner are required.
        await(() -> "已加载完成".equals(toast()) && !pull.isRefreshing());

        tapMessage(list, 0);
        Intent detail = next(messages);
        MessageDetailActivity shown = open(detail);
        // The unread count falls from the server's start by one per read: 2 after this detail,
        // then 1 after row 1.
        await(() -> unread() == 2);
        assertEquals("Unit 2 is out", text(shown, R.id.message_content));

        tapMessage(list, 1);
        Intent purchase = next(messages);
        assertTrue(purchase.getStringExtra("url").endsWith("web/Major"));
        // Row 1 only starts a web intent and its screen is never opened, yet the count still
        // drops, so the tap itself reports the read.
        await(() -> unread() == 1);

        // In edit mode a row tap selects the row for deletion, and mc_confirm_textview confirms
        // it.
        click(messages, R.id.txt_edit);
        tapMessage(list, 2);
        click(messages, R.id.mc_confirm_textview);
        await(() -> list.getAdapter().getItemCount() == 2);
        // The server is asked for page "1" of size "10", so the deletion is checked server-side
        // and not just in the adapter.
        assertEquals(2, call(com.evdanix.module_user.message.message.api.MessageApi.class, api -> api.getMessages("1", "10")).getData().size());
    }
}

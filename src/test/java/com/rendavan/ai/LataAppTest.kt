/*
 * Tests the app end to end under Robolectric against a local test server. Each test registers a
 * user of its own there. Helpers find nodes by text or content description and poll for up to ten
 * seconds. loggedIn() sets up server data and the stored session before the activity starts.
 * leave() holds the frame clock until the server confirms what a closing screen sent.
 */
package com.rendavan.ai

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.rendavan.ai.data.SessionManager
import com.rendavan.ai.data.api.ApiClient
import com.rendavan.ai.data.model.StoredMessage
import com.rendavan.ai.data.model.UserInfo
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Drives MainActivity's screens under Robolectric against the backend stand-in (stubs/lata_server.py),
 * which the build starts on 127.0.0.1:8787. Each test has a user of its own there.
 */
@RunWith(AndroidJUnit4::class)
class LataAppTest {
    /**
     * An empty rule, because activities are started by ActivityScenario rather than by the rule.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * The same SessionManager instance the app uses, so a session stored here decides which screen
     * the app opens.
     */
    private val session = SessionManager.getInstance(context)
    /**
     * Calls the server directly, to set up data and check what the app sent.
     */
    private val api = ApiClient(context)
    /**
     * nanoTime makes each test's user unique, so server data does not carry over between tests.
     */
    private val name = "user${System.nanoTime()}"
    /**
     * Finds the profile entry as the clickable node with neither text nor a description. onNode
     * throws if another such node appears.
     */
    private val profileButton = hasClickAction() and SemanticsMatcher("has no label") {
        SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
    }

    private val started = mutableListOf<ActivityScenario<MainActivity>>()

    /**
     * Clearing the session makes each test start at login unless it stores one itself.
     */
    @Before
    fun clearStoredSession() = runBlocking { session.clearSession() }

    @After
    fun closeActivities() = started.forEach { it.close() }

    private fun start() = ActivityScenario.launch(MainActivity::class.java).also { started += it }

    /**
     * Fetching nodes does not throw when none match, so this helper works both for waiting and for
     * checking absence.
     */
    private fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()

    /**
     * waitUntil throws when the text has not appeared within ten seconds.
     */
    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(10_000) { shown(text, substring) }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun waitForIcon(description: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().isNotEmpty() }

    private fun clickIcon(description: String) = compose.onNodeWithContentDescription(description).performClick()

    /**
     * Replacement clears the field first, so filling again does not append.
     */
    private fun fill(label: String, value: String) = compose.onNodeWithText(label).performTextReplacement(value)

    /** Registers this test's user on the stand-in, saves the given chats, and stores the session as the app does. */
    private fun loggedIn(vararg chatTitles: String) = runBlocking {
        val user = api.register(name, "secret1").getOrThrow().user!!
        chatTitles.forEach { title ->
            val message = StoredMessage("m-$title", "user", "关于$title", timestamp = 1L)
            api.saveChat(name, "id-$title", title, listOf(message), name).getOrThrow()
            // Saves are spaced in time so their order is clear for the newest-first check.
            Thread.sleep(5)
        }
        // With the session stored, the app skips login when it starts.
        session.saveSession(user, name)
    }

    private fun openNewChat() {
        waitFor("我的对话")
        click("新对话")
        // The placeholder shows once the chat screen is up.
        waitFor("输入消息")
        compose.waitForIdle()
    }

    /**
     * Taps [description] to leave a screen, holding the frame clock until the stand-in has what the
     * screen sent: a real transition's time, which the test clock would otherwise skip.
     */
    private fun leave(description: String, standInHasIt: suspend () -> Boolean) {
        // With autoAdvance off, no frames run, so the screen being left stays composed while its
        // work finishes.
        compose.mainClock.autoAdvance = false
        clickIcon(description)
        // Idling the main looper lets pending coroutines run. The check polls the server until the
        // data is there.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); runBlocking { standInHasIt() } }
        // autoAdvance is restored so later waits see frames again.
        compose.mainClock.autoAdvance = true
    }

    private fun send(text: String) {
        // The chat screen's only text-input node is the message field.
        compose.onNode(hasSetTextAction()).performTextInput(text)
        // Waits for Send, which is hidden while a reply is being sent.
        waitForIcon("发送")
        clickIcon("发送")
    }

    @Test
    fun startShowsLoginAndRegisterChecksLengthsThenOpensMain() {
        start()
        waitFor("注册")
        // "ab" is too short and should bring up the length error.
        fill("用户名", "ab")
        fill("密码", "secret1")
        click("注册")
        waitFor("用户名至少 3 个字符")
        fill("用户名", name)
        // Typing clears the error, so the message must be gone at once.
        assertTrue(!shown("用户名至少 3 个字符"))
        fill("密码", "12345")
        click("注册")
        waitFor("密码至少 6 个字符")
        fill("密码", "secret1")
        click("注册")
        waitFor("还没有对话")
    }

    @Test
    fun loginShowsErrorsThenStaysLoggedInOnNextStart() {
        // The account is registered through the API first, so only login goes through the screen.
        runBlocking { api.register(name, "secret1").getOrThrow() }
        val first = start()
        waitFor("登录")
        click("登录")
        // Pressing login with both fields empty shows the empty-field error.
        waitFor("用户名和密码不能为空")
        fill("用户名", name)
        fill("密码", "wrong-password")
        click("登录")
        waitFor("用户名或密码错误")
        fill("密码", "secret1")
        click("登录")
        waitFor("我的对话")
        // The second start must go straight to the list using the stored session.
        first.close()
        start()
        waitFor("我的对话")
        assertTrue(!shown("注册"))
    }

    @Test
    fun chatListIsNewestFirstWithQuotaAndProfileButton() {
        loggedIn("第一次", "第二次")
        start()
        // A fresh user's quota shows as 50.
        waitFor("剩余 50 点")
        val top = { title: String -> compose.onNodeWithText(title).fetchSemanticsNode().boundsInRoot.top }
        // A smaller top coordinate means higher on screen, so the later-saved chat must come
        // first.
        assertTrue(top("第二次") < top("第一次"))
        compose.onNode(profileButton).performClick()
        waitFor("今日额度")
    }

    @Test
    fun deleteChatAsksFirstAndKeepsItOnDismiss() {
        loggedIn("要删的")
        start()
        waitFor("要删的")
        clickIcon("删除对话")
        click("取消")
        compose.waitForIdle()
        // Cancel must leave the chat in the list.
        assertTrue(shown("要删的"))
        clickIcon("删除对话")
        click("删除")
        waitFor("还没有对话")
        // The server's own list must be empty, not only the screen's.
        compose.waitUntil(5_000) { runBlocking { api.getChatList(name, name).getOrThrow() }.isEmpty() }
    }

    @Test
    fun sendStreamsRepliesSavesChatAndReopensIt() {
        loggedIn()
        start()
        openNewChat()
        clickIcon("发送")
        // After tapping Send on a blank field, no "..." may appear.
        assertTrue("a blank field sends nothing", !shown("..."))
        send("你好")
        // The server's reply reports the chat's message count: 1, then 3 after a reply and a
        // second message.
        waitFor("你说：“你好”。这段对话共有 1 条消息。")
        send("再见")
        waitFor("你说：“再见”。这段对话共有 3 条消息。")
        waitForIcon("发送")
        // The saved chat must hold all 4 messages before the list is checked.
        leave("返回") { api.getChatList(name, name).getOrThrow().singleOrNull()?.messageCount == 4 }
        waitFor("4 条消息")
        // The row is found by "你好", the first message's text, which the list shows as the chat's
        // title.
        click("你好")
        waitFor("你说：“再见”。这段对话共有 3 条消息。")
        assertTrue(shown("你说：“你好”。这段对话共有 1 条消息。"))
    }

    @Test
    fun pickedImageIsSentWithTheMessage() {
        loggedIn()
        // An image from the server supplies real PNG bytes for the picked file.
        val png = Base64.decode(runBlocking { api.generateImage("蓝色", name).getOrThrow() }, Base64.DEFAULT)
        val file = File(context.cacheDir, "picked.png").apply { writeBytes(png) }
        val scenario = start()
        openNewChat()
        compose.onNode(hasSetTextAction()).performTextInput("看看")
        clickIcon("发送图片")
        // Robolectric records the picker launch, and the test hands back a result with the file's
        // uri.
        scenario.onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        // The server sees the message as "[图片] 看看", which shows the picture went with the text.
        waitFor("你说：“[图片] 看看”。这段对话共有 1 条消息。")
        compose.onNodeWithContentDescription("图片").assertExists()
    }

    @Test
    fun stopKeepsThePiecesAlreadyShown() {
        loggedIn()
        start()
        openNewChat()
        send("停一下")
        // Waits until the first piece of the reply shows.
        waitFor("你说", substring = true)
        clickIcon("停止")
        waitForIcon("发送")
        // Gives the stopped stream a full second in which further pieces would arrive.
        Thread.sleep(1_000)
        compose.waitForIdle()
        assertTrue(shown("你说", substring = true))
        // The reply's closing text never arrived, so the stream really stopped.
        assertTrue(!shown("条消息", substring = true))
        // Stopping must not show a cancellation error in the chat.
        assertTrue(!shown("cancel", substring = true))
    }

    @Test
    fun generatedImageShowsAndCountsInTheQuota() {
        loggedIn()
        start()
        openNewChat()
        clickIcon("生成图片")
        fill("描述画面", "一只猫")
        click("生成")
        waitForIcon("图片")
        // Waits until the server counts one image and holds the saved chat.
        leave("返回") { api.getQuota(name, name).getOrThrow().stats.images == 1 && api.getChatList(name, name).getOrThrow().size == 1 }
        waitFor("🎨 生成图片：一只猫")
        // 49 is the fresh 50 less the one image.
        waitFor("剩余 49 点")
    }

    @Test
    fun deleteOpenChatGoesBackWithoutIt() {
        loggedIn("要删的")
        start()
        waitFor("要删的")
        click("要删的")
        waitFor("关于要删的")
        compose.waitForIdle()
        // Deleting leaves the chat screen at once. The server must have dropped the chat before
        // the list is checked.
        leave("删除对话") { api.getChatList(name, name).getOrThrow().isEmpty() }
        waitFor("还没有对话")
    }

    @Test
    fun profileShowsQuotaAndLogsOutBehindConfirm() {
        loggedIn()
        start()
        waitFor("剩余 50 点")
        compose.onNode(profileButton).performClick()
        waitFor("今日额度")
        assertTrue(shown(name))
        click("退出登录")
        // Cancel must keep the user on the profile screen.
        click("取消")
        compose.waitForIdle()
        assertTrue(shown("今日额度"))
        click("退出登录")
        click("退出")
        waitFor("注册")
        // After logout the stored token is cleared.
        assertEquals("", runBlocking { session.getToken() })
    }

    @Test
    fun refusedRequestShowsTheServersErrorAsTheReply() {
        // A session for a user the server never registered. The refusal text must show as the
        // chat's reply.
        runBlocking { session.saveSession(UserInfo("nobody$name"), "nobody$name") }
        start()
        openNewChat()
        send("你好")
        waitFor("未登录或用户不存在")
    }
}

package com.yy.mobile.ui.turntable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.duowan.mobile.host.TestHost;
import com.duowan.mobile.livecore.R;
import com.garvato.core.ent.EntCore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yy.mobile.ui.basicchanneltemplate.RoomLayoutsTest;
import com.yy.mobile.ui.swivelChair.SwivelChairActivity;
import com.yy.mobile.ui.turntable.popuptips.LuckyListPopupComponent;
import com.yy.mobile.ui.turntable.core.TurnTableProtocols;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's revenue commands open the turntable and the swivel-chair game; the turntable shows the prizes of
 * the art package its entry answer names, a tap on a prize shows that prize's tip, and a tap on a choice selects it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RevenueCommandsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private TestHost host;
    private HttpServer server;

    @After
    public void tearDown() {
        host.close();
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves the art package, locked with "s3cret", on this machine and returns its address. */
    private String serveArt() throws Exception {
        File prize = temp.newFile("p1.png");
        try (OutputStream out = new FileOutputStream(prize)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final File zip = new File(temp.getRoot(), "turntable_v11.zip");
        ZipParameters locked = new ZipParameters();
        locked.setEncryptFiles(true);
        locked.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        new ZipFile(zip, "s3cret".toCharArray()).addFile(prize, locked);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/turntable_v11.zip", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = Files.readAllBytes(zip.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/turntable_v11.zip";
    }

    /** The entry answer: the turntable is open for the day's first draw, with three pages whose first prize is p1.png. */
    private static TurnTableProtocols.TurnTableResp entry(String artUrl) {
        final Map<String, String> info = new HashMap<>();
        info.put("status", "1");
        info.put("cfg_version", "11");
        info.put("zip_url", artUrl);
        info.put("zip_secret", "s3cret");
        info.put("first_lottery", "1");
        for (int page = 1; page <= 3; page++) {
            info.put("page_cfg_" + page, "pos1=p1.png,tip1=First prize,times=" + page + ",cost=10");
        }
        return answer(42, info);
    }

    /** A turntable answer of the kind, with its info and rows, each row "uid,nick_name,grab_val". */
    private static TurnTableProtocols.TurnTableResp answer(final int kind, final Map<String, String> info, final String... rows) {
        return new TurnTableProtocols.TurnTableResp() {
            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter w = new ProtoWriter();
                w.writeString("");
                w.writeUint32(new Uint32(4));
                w.writeUint32(new Uint32(kind));
                w.writeUint32(new Uint32(0));
                ProtoMapWriter.writeStringMap(w, info);
                w.writeUint32(new Uint32(rows.length));
                for (String row : rows) {
                    String[] values = row.split(",");
                    Map<String, String> user = new HashMap<>();
                    user.put("uid", values[0]);
                    user.put("nick_name", values[1]);
                    user.put("grab_val", values[2]);
                    ProtoMapWriter.writeStringMap(w, user);
                }
                packet.setData(w.toBytes());
            }
        };
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The shown start button of the turntable's page. */
    private static View startButton(View view) {
        if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.drawable.lucky_btn_selector) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = startButton(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void turnTableCommandOpensTheTurntableWhosePrizeShowsItsTip() throws Exception {
        host = new TestHost(42);
        String art = serveArt();
        int sent = EntCore.getInstance().getSentRequests().size();
        FragmentActivity page = host.open(host.command("START_ACTION_REVENUE", "toTurnTableAttachedActivity", null));
        assertTrue(page instanceof TurnTableAttachedActivity);
        EntCore.SentRequest query = null;
        List<EntCore.SentRequest> requests = EntCore.getInstance().getSentRequests();
        for (EntCore.SentRequest request : requests.subList(sent, requests.size())) {
            if (request.protocol instanceof TurnTableProtocols.TurnTableReq) {
                query = request;
            }
        }
        assertNotNull(query);
        EntCore.getInstance().reply(query.context, entry(art));

        TurnTableComponent turntable = null;
        for (long end = System.currentTimeMillis() + 10000; turntable == null && System.currentTimeMillis() < end; ) {
            TestHost.idle(100);
            Thread.sleep(20);
            turntable = (TurnTableComponent) page.getSupportFragmentManager().findFragmentByTag("turntablecomponent");
        }
        assertNotNull(turntable);
        // The page's first prize is drawn from the art package, the prize's own tag kept.
        View pages = turntable.getView().findViewById(R.id.turntable_flipper);
        ImageView prize = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && (prize == null || !(prize.getDrawable() instanceof GlideDrawable)); ) {
            TestHost.idle(100);
            Thread.sleep(20);
            prize = (ImageView) pages.findViewWithTag(1);
        }
        assertTrue(prize.getDrawable() instanceof GlideDrawable);
        // The turntable's pages are laid out by its layout.
        assertTrue(RoomLayoutsTest.tap(prize));
        assertTrue(shows(pages, "First prize"));
        // The tip's light words read on its fill, even over a white page.
        TextView tip = TestHost.withText(pages, "First prize");
        assertTrue(ColorUtils.calculateContrast(tip.getCurrentTextColor(),
                ColorUtils.compositeColors(((GradientDrawable) tip.getBackground()).getColor().getDefaultColor(), Color.WHITE)) >= 4.5);
        // The first draw's header tip runs on one line, so it does not cover the prize's tip beneath it.
        assertEquals(1, TestHost.<TextView>shown(turntable.getView().findViewById(R.id.header_tips_txt)).getLineCount());
        // The page's choices lie in one row under the wheel, between Prev and Next; a tap selects one, which then reads its total.
        // The three choices all show, from the first (1 x 10 diamonds).
        TextView choice = TestHost.shown(TestHost.withText(pages, "3000钻"));
        TestHost.shown(pages.findViewById(R.id.preview_btn));
        TestHost.shown(pages.findViewById(R.id.next_btn));
        assertTrue(RoomLayoutsTest.tap(choice));
        assertEquals("10", choice.getText().toString());
        // The page's start button turns the wheel: the server is asked for the draw.
        sent = EntCore.getInstance().getSentRequests().size();
        assertTrue(RoomLayoutsTest.tap(startButton(pages)));
        requests = EntCore.getInstance().getSentRequests();
        assertEquals(22, ((TurnTableProtocols.TurnTableReq) requests.get(requests.size() - 1).protocol).secondaryId.intValue());
        assertTrue(requests.size() > sent);
    }

    /** Once the user has grabbed red diamonds from a chest in a mobile-live room, its lucky list pops up, a row a grabber. */
    @Test
    public void luckyListOfAGrabbedChestShowsItsGrabbers() {
        host = new TestHost(42);
        FragmentActivity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
        Map<String, String> grabbed = new HashMap<>();
        grabbed.put("treasure_id", "t1");
        grabbed.put("RED_DIAMOND", "5");
        EntCore.getInstance().receive(answer(20, grabbed));
        Map<String, String> list = new HashMap<>(grabbed);
        list.put("mem_count", "2");
        list.put("gift_type", "1");
        EntCore.getInstance().receive(answer(29, list, "7,tom,9", "42,user42,5"));
        TestHost.idle(500);

        LuckyListPopupComponent popup = RoomLayoutsTest.find(room.getSupportFragmentManager(), LuckyListPopupComponent.class);
        ViewGroup rows = popup.getView().findViewById(R.id.lucky_list_ll);
        assertEquals(2, rows.getChildCount());
        assertEquals("tom", TestHost.<TextView>shown(rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("user42", TestHost.<TextView>shown(rows.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        assertTrue(RoomLayoutsTest.tap(popup.getView().findViewById(R.id.tv_close)));
        assertFalse(popup.isAdded());
    }

    /** "4+" marks the viewer's own row put ahead of the top three, not first place of a longer list. */
    @Test
    public void luckyListMarksOnlyTheViewerBelowTheTopThree() {
        host = new TestHost(42);
        FragmentActivity room = host.open(host.command("START_ACTION_LIVE_ROOM", "toMobileLiveWithCidAndCtype",
                new Intent().putExtra("cid", 100L).putExtra("sid", 100L)));
        Map<String, String> grabbed = new HashMap<>();
        grabbed.put("treasure_id", "t1");
        grabbed.put("RED_DIAMOND", "9");
        EntCore.getInstance().receive(answer(20, grabbed));
        Map<String, String> list = new HashMap<>(grabbed);
        list.put("mem_count", "4");
        list.put("gift_type", "1");
        EntCore.getInstance().receive(answer(29, list, "42,user42,9", "7,tom,8", "8,ann,6", "9,bob,2"));
        TestHost.idle(500);

        LuckyListPopupComponent popup = RoomLayoutsTest.find(room.getSupportFragmentManager(), LuckyListPopupComponent.class);
        ViewGroup rows = popup.getView().findViewById(R.id.lucky_list_ll);
        assertEquals(4, rows.getChildCount());
        assertEquals("", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_rank)).getText().toString());
        assertTrue(RoomLayoutsTest.tap(popup.getView().findViewById(R.id.tv_close)));

        grabbed.put("treasure_id", "t2");
        grabbed.put("RED_DIAMOND", "1");
        EntCore.getInstance().receive(answer(20, grabbed));
        list.putAll(grabbed);
        EntCore.getInstance().receive(answer(29, list, "7,tom,8", "8,ann,6", "9,bob,2", "10,joe,1"));
        TestHost.idle(500);
        popup = RoomLayoutsTest.find(room.getSupportFragmentManager(), LuckyListPopupComponent.class);
        rows = popup.getView().findViewById(R.id.lucky_list_ll);
        assertEquals("4+", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_rank)).getText().toString());
    }

    @Test
    public void turnChairCommandOpensSwivelChair() {
        host = new TestHost(42);
        Activity game = host.open(host.command("LIVE_ACTION_TURN_CHAIR", "ToSwivelChairActivity", null));
        assertEquals(SwivelChairActivity.class, game.getClass());
        TestHost.idle(600);
        assertTrue(!game.isFinishing());
    }
}

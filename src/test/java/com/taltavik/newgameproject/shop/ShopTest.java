/*
 * Runs the shop's store data, wallet and purchase paths headless. setUp writes the STORE JSON
 * under InformationCenter.STORE_FILE in a temporary assets folder and points Gdx.files there and
 * Storage at another folder. It replaces Gdx.app with a proxy that queues postRunnable calls
 * instead of running them. Wallets, ItemBuilder and ShopManagerV2's pending purchase are cleared
 * before InformationCenter loads, so each test starts from the same store. Real-money purchases go
 * through IAPManager and PaymentManager and come back as a Runnable on that queue.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.Headless;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformUtilities;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

public class ShopTest {
    /**
     * Each cost string holds one price per currency index: medkit's "5,300,0" costs 300 in
     * currency 1, and the shotgun unlocks for 20 in currency 0. "broken" has a single number and
     * is dropped while loading, leaving four items.
     */
    static final String STORE = "{"
            + "\"medkit\":{\"type\":\"consumable\",\"category\":5,\"name\":\"Medkit\",\"plural\":\"Medkits\",\"max\":2,"
            + "\"buyCost\":\"5,300,0\"},"
            + "\"shotgun\":{\"type\":\"gun\",\"category\":1,\"name\":\"Shotgun\",\"unlockCost\":\"20,900,0\","
            + "\"attributes\":[\"10|12|15\"],\"upgradeCosts\":[\"0,0,0;2,50,0;4,90,0\"]},"
            + "\"broken\":{\"type\":\"utility\",\"buyCost\":\"5\"},"
            + "\"GoldPack1\":{\"type\":\"credits\",\"category\":2,\"name\":\"Gold pack\",\"buyCost\":\"0,0,0.99\","
            + "\"attributes\":[\"100\"]},"
            + "\"starter\":{\"type\":\"combo\",\"category\":6,\"name\":\"Starter\",\"buyCost\":\"0,100,0\","
            + "\"attributes\":[\"GoldPack1\"],\"ItemInfo\":{}}}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application previousApp;
    /**
     * The billing test waits on this queue for the store's answer.
     */
    private final LinkedBlockingQueue<Runnable> posted = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        Headless.storageIn(tmp.newFolder("prefs"));
        File assets = tmp.newFolder("assets");
        File store = new File(assets, InformationCenter.STORE_FILE);
        store.getParentFile().mkdirs();
        Files.write(store.toPath(), STORE.getBytes(StandardCharsets.UTF_8));
        Gdx.files = Headless.filesUnder(assets);
        // Saved so tearDown can put the real application back.
        previousApp = Gdx.app;
        // the render thread: keeps what is posted to it
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Application.class},
                (p, m, a) -> m.getName().equals("postRunnable") ? posted.add((Runnable) a[0]) : null);
        Debug.debugMode = false;
        PlayerWallet.resetBalances();
        ItemBuilder.initialize();
        // These statics carry a pending purchase between tests.
        ShopManagerV2.pendingItemId = null;
        ShopManagerV2.pendingListener = null;
        InformationCenter.initialize();
        InformationCenter.loadPackages();
    }

    @After
    public void tearDown() {
        Gdx.app = previousApp;
        Gdx.files = new HeadlessFiles();
        // Only the billing test sets GameGDX.instance; clearing it keeps later tests from seeing
        // it.
        GameGDX.instance = null;
    }

    @Test
    public void storeDataIsRead() {
        assertEquals(4, InformationCenter.items.size());
        assertFalse("an entry with a bad cost is skipped", InformationCenter.containsItem("broken"));
        Information medkit = InformationCenter.getItem("medkit");
        assertTrue(medkit instanceof ConsumableItems);
        assertEquals("Medkits", InformationCenter.getPluralName("medkit"));
        assertEquals(2, medkit.maxQuantity);
        assertEquals(300f, medkit.getCost(Information.BUY, 1), 0);
        Information gun = InformationCenter.getItem("shotgun");
        assertTrue(gun instanceof GunAndMeleeItems);
        // A gun is also put into itemsInQueue.
        assertTrue(InformationCenter.itemsInQueue.contains(gun));
        assertEquals(900f, gun.getCost(Information.UNLOCK, 1), 0);
        assertEquals("10", gun.getAttribute(0));
        // GoldPack1, priced only in the third field, is the one premium pack.
        assertEquals(1, CreditPacks.premiumPacks.size());
    }

    @Test
    public void withoutStoreDataTheStoreIsEmptyAndSellsNothing() throws Exception {
        // An empty folder means no store file; the purchase is refused and the 500 in currency 1
        // stays.
        Gdx.files = Headless.filesUnder(tmp.newFolder("noAssets"));
        InformationCenter.initialize();
        InformationCenter.loadPackages();
        assertEquals(0, InformationCenter.items.size());
        PlayerWallet.addCurrency(500, 1);
        assertFalse(InformationCenter.purchaseItem("medkit", Information.BUY, 1, 1));
        assertEquals(500, PlayerWallet.getBalance(1));
    }

    @Test
    public void inGameCurrencyBuysWhenEnoughAndRefusesOtherwise() {
        PlayerWallet.addCurrency(500, 1);
        Information medkit = InformationCenter.getItem("medkit");
        assertEquals(2, medkit.getBuyState(Information.BUY, 1, medkit.category));
        ShopManagerV2.purchase("medkit", Information.BUY, 1);
        // 500 − 300 = 200, kept in the wallet and in Storage under "RC" as "200.0".
        assertEquals(200, PlayerWallet.getBalance(1));
        assertEquals(1, medkit.quantityOwned);
        assertEquals("200.0", Storage.getString("RC", null));

        // 200 left for a 300 price: the shop shows it unaffordable, and a direct purchase is refused
        assertEquals(4, medkit.getBuyState(Information.BUY, 1, medkit.category));
        assertFalse(PlayerWallet.canAfford(300, 1));

        // what the player holds is kept in Storage and read back with the store
        InformationCenter.initialize();
        // Reloading the store reads the owned count back from Storage.
        InformationCenter.loadPackages();
        assertEquals(1, InformationCenter.getItem("medkit").quantityOwned);
    }

    @Test
    public void holdingTheMostAllowedStopsSales() {
        PlayerWallet.addCurrency(1000, 1);
        Information medkit = InformationCenter.getItem("medkit");
        // Two medkits at 300 cost 600, leave 400 of 1000 and reach max 2, so the buy state becomes
        // 13.
        assertTrue(InformationCenter.purchaseItem("medkit", Information.BUY, 1, 2));
        assertEquals(400, PlayerWallet.getBalance(1));
        assertEquals(13, medkit.getBuyState(Information.BUY, 1, medkit.category));
        // a locked gun must be unlocked first; upgrades follow their own price list
        Information gun = InformationCenter.getItem("shotgun");
        assertEquals(8, gun.getBuyState(Information.BUY, 1, gun.category));
        PlayerWallet.addCurrency(20, 0);
        // Unlocking in currency 0 uses the first field, 20, emptying that balance.
        assertTrue(InformationCenter.purchaseItem("shotgun", Information.UNLOCK, 0, 1));
        assertEquals(0, PlayerWallet.getBalance(0));
        assertTrue(gun.unlocked);
    }

    @Test
    public void aComboPackPurchaseCompletesWithTheSidePacks() {
        PlayerWallet.addCurrency(100, 1);
        // The combo costs exactly the 100 held in currency 1.
        assertTrue(InformationCenter.purchaseItem("starter", Information.BUY, 1, 1));
        assertEquals(0, PlayerWallet.getBalance(1));
    }

    @Test
    public void realMoneyPurchaseThroughTheBillingStandInGivesNothing() throws Exception {
        IAPManager.initialize();
        // GameGDX gets a PlatformUtilities proxy that answers every call with null.
        GameGDX.instance = new GameGDX((PlatformUtilities) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{PlatformUtilities.class}, (p, m, a) -> null));
        Information pack = InformationCenter.getItem("GoldPack1");
        ShopManagerV2.purchase("GoldPack1", Information.BUY, 2);
        assertEquals("busy while the store answers", 9, pack.getBuyState(Information.BUY, 2, pack.category));

        // The answer is posted from another thread; the poll waits up to 20 seconds for it.
        Runnable result = posted.poll(20, TimeUnit.SECONDS);
        assertNotNull("the store's answer reaches the render thread", result);
        // With BILLING_UNAVAILABLE the payment is not marked paid, and neither the wallet nor the
        // pack changes.
        assertEquals(IAPPurchaseResponse.BILLING_UNAVAILABLE, IAPManager.responseCode);
        assertFalse(PaymentManager.getInstance().current.isPaid());
        assertEquals(0, PlayerWallet.getBalance(0));
        assertEquals(0, pack.quantityOwned);
    }

    @Test
    public void onlyAPaidOkAnswerGivesTheItem() {
        PaymentInformation paid = new PaymentInformation("GoldPack1", Information.BUY, 1);
        paid.setPurchase(new IAPPurchase("goldpack1", "order", "token", 1L));
        // add marks the item as being built, so the test can see the result clear it.
        ItemBuilder.add("GoldPack1", Information.BUY);
        PaymentManager.handlePurchaseResult(paid, IAPPurchaseResponse.OK);
        assertFalse(ItemBuilder.isBuilding("GoldPack1", Information.BUY));
        // The pack's attribute "100" goes to currency 0 and the owned count to 1.
        assertEquals(100, PlayerWallet.getBalance(0));
        assertEquals(1, InformationCenter.getItem("GoldPack1").quantityOwned);
    }
}

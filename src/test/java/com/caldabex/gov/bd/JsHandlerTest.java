/*
 * Checks the JavaScript bridge that MainActivity registers, by calling it directly against SQLite
 * rows the tests insert and asserting on the HTML fragments it returns. Each test gets a fresh
 * activity and takes the registered bridge object from the WebView, so the wiring itself is
 * checked too. The bridge keeps its current ids, search term and version flags in static fields,
 * so these are reset before every test. The version tests run a local HTTP server and point the
 * app at it through the cropinfo.server system property, which is cleared afterwards.
 */
package com.caldabex.gov.bd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.StrictMode;
import android.os.strictmode.Violation;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.VersionServer;

/** The calls that the pages make through the bridge that MainActivity registers, on rows that the tests put in. */
@RunWith(RobolectricTestRunner.class)
public class JsHandlerTest {
	/**
	 * Built afresh for each test by start.
	 */
	private MainActivity activity;
	private JsHandler js;
	/**
	 * Every server a test starts is kept here so stopServers can shut it down, even when the test
	 * fails part way through.
	 */
	private final List<HttpServer> servers = new ArrayList<>();

	@Before
	public void start() {
		// These fields are static, so values set by one test could otherwise carry over into the
		// next and change what its first call returns.
		JsHandler.currentcropid = JsHandler.currentvarityid = JsHandler.currentcategoryid = null;
		JsHandler.currentqueryid = JsHandler.currentcontactid = JsHandler.currentsearchterm = null;
		JsHandler.isbackFromSearch = JsHandler.hasnewversion = JsHandler.newversionChecked = false;
		JsHandler.dbstoreversionban = null;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Taken from the WebView rather than built here, so the tests use the same object the
		// pages would reach under the name "JsHandler".
		js = (JsHandler) shadowOf(activity.webView).getJavascriptInterface("JsHandler");
	}

	@After
	public void stopServers() {
		// A delay of 0 stops each server at once, and clearing the property keeps a later test
		// from reaching a server that is already stopped.
		for (HttpServer server : servers) server.stop(0);
		System.clearProperty("cropinfo.server");
	}

	/**
	 * Constructing DataBaseHelper first runs schema.sql on a new database, whose version is still
	 * 0; without that step the inserts would hit missing tables. A second handle is then opened so
	 * the statements run exactly as written.
	 */
	private void rows(String... statements) throws IOException {
		new DataBaseHelper(activity).close();
		SQLiteDatabase db = activity.openOrCreateDatabase(DataBaseHelper.DB_NAME, Context.MODE_PRIVATE, null);
		for (String statement : statements) db.execSQL(statement);
		db.close();
	}

	/**
	 * The rows cover edge cases: a category that must stay hidden, a second-type category linked
	 * to contact 7, a crop disease text used only on override, a name holding an apostrophe
	 * (written '' in SQL), a media row with no picture and a query with no answer.
	 */
	private void seed() throws IOException {
		rows("INSERT INTO bari_categories VALUES (1,'Cereal',1,1,2,0),(2,'Pulse',1,1,1,0),(3,'Hidden',1,0,0,0),(4,'Machines',2,1,1,7)",
				"INSERT INTO bari_crops (crop_id,category_id,crop_name,crop_type,details,img_path,linked_contact_id,crop_diease)"
						+ " VALUES (10,1,'Rice',1,'','',0,'crop blight'),(11,1,'Maize',1,'','',0,''),(20,4,'Seeder',2,'sows rows','seeder.png',0,'')",
				"INSERT INTO bari_varities (id,crop_id,name,identification,img_path,display_order,diease,insects,override_crop)"
						+ " VALUES (100,10,'BR11','tall','br11.jpg',2,'own blight','stem borer',0),(101,10,'BR28','O''Neil type','',1,'','',0)",
				"INSERT INTO bari_media VALUES (1,1,10,'leaf.jpg','Leaf'),(2,2,10,'bug.jpg','Bug'),(3,1,10,'','No picture'),(4,3,20,'field.jpg','')",
				"INSERT INTO bari_queries VALUES (1,'Yellow leaves','Why?','Add urea'),(2,'Open','Any?','')",
				"INSERT INTO bari_contacts VALUES (7,'Machinery','0171','mc@bari.example','Dr. A'),(8,'Agronomy','0181','ag@bari.example','Dr. B')");
	}

	/** Starts a stand-in version server and points the app at it. */
	private void serve(String version) throws IOException {
		// Port 0 lets the system pick a free port, and the chosen port is then read back from the
		// server's address.
		HttpServer server = VersionServer.start(version, 0);
		servers.add(server);
		System.setProperty("cropinfo.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@Test
	public void startLoadsTheStartPageWithTheBridge() throws IOException {
		assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
		assertNotNull(js);
		assertEquals("file:///android_asset/www/index.html", shadowOf(activity.webView).getLastLoadedUrl());
		// open throws IOException when the page is absent from the assets, which fails the test.
		activity.getAssets().open("www/index.html").close();
	}

	@Test
	public void linksStayInTheAppAndBackKeyStepsBackThroughPagesThenLeaves() {
		WebViewClient client = shadowOf(activity.webView).getWebViewClient();
		// File URLs stay in the WebView, shown by the false result. Anything else is handed to
		// another app through an ACTION_VIEW intent whose data is that URL.
		assertFalse(client.shouldOverrideUrlLoading(activity.webView, "file:///android_asset/www/crops/search.html"));
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "tel:0171"));
		assertEquals(Uri.parse("tel:0171"), shadowOf(activity).getNextStartedActivity().getData());
		// With history present, the back key calls goBack once and the activity keeps running.
		// With no history it falls through to the default back handling, which finishes the
		// activity.
		shadowOf(activity.webView).setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		shadowOf(activity.webView).setCanGoBack(false);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void categoriesOfTypeShownInOrder() throws IOException {
		seed();
		// Pulse comes before Cereal even though its id is higher, so the list is not ordered by
		// id. Hidden and Machines are left out.
		assertEquals("<option value='2'>Pulse</option><option value='1'>Cereal</option>", js.getCategories("1"));
	}

	@Test
	public void cropsOfCategory() throws IOException {
		seed();
		assertEquals("<option value='11'>Maize</option><option value='10'>Rice</option>", js.getCropsbyCategoryID("1"));
	}

	@Test
	public void varietiesOfCrop() throws IOException {
		seed();
		// BR28 comes first, matching its display_order of 1 against 2 for BR11.
		assertEquals("<option value='101'>BR28</option><option value='100'>BR11</option>", js.getVariteisbyCropID("10"));
	}

	@Test
	public void varietyDetail() throws IOException {
		seed();
		List<Violation> leaks = new CopyOnWriteArrayList<>();
		// Any SQLite cursor or database dropped without being closed is reported to the listener
		// once it is finalized. The gc and runFinalization calls force that to happen, so an open
		// cursor left by the detail call would make the list non-empty.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyListener(Runnable::run, leaks::add).build());
		js.setVarityID("100");
		String detail = js.getvarityDetailbycurrentID();
		assertTrue(detail.contains("<strong>Rice</strong>"));
		assertTrue(detail.contains("<strong>BR11</strong>"));
		assertTrue(detail.contains("../files/varities/br11.jpg"));
		assertTrue(detail.contains("own blight"));
		System.gc();
		System.runFinalization();
		assertEquals(new ArrayList<>(), leaks);
	}

	@Test
	public void searchAndTheWayBack() throws IOException {
		seed();
		// "BR1" matches BR11 but not BR28.
		String found = js.getCropsbytext("BR1");
		assertTrue(found.contains("rel=\"100\""));
		assertFalse(found.contains("rel=\"101\""));
		// Before backFromSearch the replay is empty. After it, the same term and result come back
		// once, and the stored term then reads as empty.
		assertEquals("", js.reloadOnBack());
		js.backFromSearch();
		assertEquals("BR1", js.getLastSerachTerm());
		assertEquals(found, js.reloadOnBack());
		assertEquals("", js.getLastSerachTerm());
	}

	@Test
	public void technologyCategories() throws IOException {
		seed();
		String list = js.getTechnologies();
		assertTrue(list.contains("href=\"../crops/tech.html\" data-ajax=\"true\" class=\"ui-link-inherit user-list-link\" rel=\"4\" title=\"Machines\""));
		assertFalse(list.contains("Cereal"));
	}

	@Test
	public void technologiesOfCategory() throws IOException {
		seed();
		js.setCategoryID("4");
		assertTrue(js.getTechnologiesbyCat().contains("href=\"../crops/tech_detail.html\" data-ajax=\"true\" class=\"ui-link-inherit user-list-link\" rel=\"20\" title=\"Seeder\""));
	}

	@Test
	public void technologyDetail() throws IOException {
		seed();
		js.setCropID("20");
		String detail = js.getTechDetailbycurrentID();
		assertTrue(detail.contains("<strong>Seeder</strong>"));
		assertTrue(detail.contains("sows rows"));
		assertTrue(detail.contains("../files/crops/seeder.png"));
		assertTrue(detail.contains("../files/medias/field.jpg"));
		// Crop 20 has no linked contact of its own, so the link points to contact 7, the one
		// linked to its category.
		assertTrue(detail.contains("rel=\"7\" data-ajax=\"false\" href=\"../generals/contactDetail.html\""));
	}

	@Test
	public void answeredQueries() throws IOException {
		seed();
		String list = js.geAnsweredQueries();
		assertTrue(list.contains("href=\"detail.html\" data-ajax=\"true\" class=\"ui-link-inherit user-list-link\" rel=\"1\" title=\"Yellow leaves\""));
		// Query 2 has an empty answer and is therefore not listed.
		assertFalse(list.contains("Open"));
	}

	@Test
	public void queryDetail() throws IOException {
		seed();
		js.setQueryID("1");
		String detail = js.getQueryDetailbycurrentID();
		assertTrue(detail.contains("Yellow leaves"));
		assertTrue(detail.contains("Why?"));
		assertTrue(detail.contains("Add urea"));
	}

	@Test
	public void contactsByName() throws IOException {
		seed();
		String list = js.GetContacts();
		assertTrue(list.contains("href=\"contactDetail.html\" data-ajax=\"true\" class=\"ui-link-inherit user-list-link\" rel=\"8\" title=\"Agronomy\""));
		// Agronomy (id 8) comes before Machinery (id 7), so contacts are sorted by name, not by
		// id.
		assertTrue(list.indexOf("Agronomy") < list.indexOf("Machinery"));
	}

	@Test
	public void contactDetail() throws IOException {
		seed();
		js.setContactID("7");
		String detail = js.getContactDetailbycurrentID();
		assertTrue(detail.contains("Machinery"));
		assertTrue(detail.contains("href=\"tel:0171\""));
		assertTrue(detail.contains("href=\"mailto:mc@bari.example\""));
		assertTrue(detail.contains("Dr. A"));
	}

	@Test
	public void newVersionCheckedOnceAgainstTheServer() throws IOException {
		// Once a check has run, the answer is kept: changing the server to 1.1 has no effect until
		// newversionChecked is cleared. After that the "1" result stays even when the server goes
		// back to 1.0.
		serve("1.0");
		assertEquals("0", js.hasnewVersion());
		serve("1.1");
		assertEquals("0", js.hasnewVersion());
		JsHandler.newversionChecked = false;
		assertEquals("1", js.hasnewVersion());
		serve("1.0");
		assertEquals("1", js.hasnewVersion());
		assertEquals("১.০", js.getDbstoreVersionBan());
	}

	@Test
	public void noNetworkOrFailedReadGivesNoNewVersionAndChecksAgainLater() throws IOException {
		serve("1.1");
		String server = System.getProperty("cropinfo.server");
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Without an active network the answer is "0", and it is not kept, because the last call
		// still fetches "1".
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("0", js.hasnewVersion());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// This path matches no context on the server, so the request gets a 404. The failed read
		// also gives "0" and leaves the check open for a later call.
		System.setProperty("cropinfo.server", server + "/missing");
		assertEquals("0", js.hasnewVersion());
		System.setProperty("cropinfo.server", server);
		assertEquals("1", js.hasnewVersion());
	}

	@Test
	public void storePageOpensTheMarketElseTheWebPage() {
		js.loadinPlaystore();
		assertEquals(Uri.parse("market://details?id=com.caldabex.gov.bd"), shadowOf(activity).getNextStartedActivity().getData());
		// From here on, starting an intent that no activity resolves throws. Only the web intent
		// is registered, so the market intent fails and the handler falls back to the web page.
		shadowOf(activity.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.caldabex.gov.bd"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		js.loadinPlaystore();
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void serverReachableOnlyWhenItsHostResolves() throws IOException {
		serve("1.0");
		assertTrue(JsHandler.hasInternetConnection());
		// The .invalid domain never resolves, so the host lookup fails.
		System.setProperty("cropinfo.server", "http://nohost.invalid");
		assertFalse(JsHandler.hasInternetConnection());
	}

	@Test
	public void cropTextReplacesVarietyTextOnlyWhenOverriddenAndNotEmpty() throws IOException {
		seed();
		js.setVarityID("100");
		// With override_crop at 0 the variety's own disease text is shown. Setting it to 1 swaps
		// in the crop's text, while the insects text still comes from the variety.
		assertFalse(js.getvarityDetailbycurrentID().contains("crop blight"));
		rows("UPDATE bari_varities SET override_crop=1 WHERE id=100");
		String detail = js.getvarityDetailbycurrentID();
		assertTrue(detail.contains("crop blight"));
		assertFalse(detail.contains("own blight"));
		assertTrue(detail.contains("stem borer"));
	}

	@Test
	public void contactLinkFallsBackFromCropToCategoryToConnectPage() throws IOException {
		seed();
		js.setVarityID("100");
		// With no contact linked on either the crop or the category, the link goes to the connect
		// page. A category link then wins, and a crop link wins over both.
		assertTrue(js.getvarityDetailbycurrentID().contains("rel=\"\" data-ajax=\"false\" href=\"../generals/connect.html\""));
		rows("UPDATE bari_categories SET linked_contact_id=7 WHERE category_id=1");
		assertTrue(js.getvarityDetailbycurrentID().contains("rel=\"7\" data-ajax=\"false\" href=\"../generals/contactDetail.html\""));
		rows("UPDATE bari_crops SET linked_contact_id=8 WHERE crop_id=10");
		assertTrue(js.getvarityDetailbycurrentID().contains("rel=\"8\" data-ajax=\"false\" href=\"../generals/contactDetail.html\""));
	}

	@Test
	public void mediaInTheirSectionsAndWithoutPictureSkipped() throws IOException {
		seed();
		js.setVarityID("100");
		String detail = js.getvarityDetailbycurrentID();
		// The position of this marker splits the page into sections: the type-1 picture must come
		// before it and the type-2 picture after it. The media row with an empty path and crop
		// 20's media are both left out.
		int insects = detail.indexOf("পোকামাক");
		assertTrue(detail.indexOf("../files/medias/leaf.jpg") > 0);
		assertTrue(detail.indexOf("../files/medias/leaf.jpg") < insects);
		assertTrue(detail.indexOf("../files/medias/bug.jpg") > insects);
		assertFalse(detail.contains("No picture"));
		assertFalse(detail.contains("field.jpg"));
	}

	@Test
	public void unknownOrUnsetIdGivesEmptyAnswer() throws IOException {
		seed();
		// The ids are null after the reset in start, and that gives empty output, as do an id with
		// no row and a non-numeric id.
		assertEquals("", js.getvarityDetailbycurrentID());
		assertEquals("", js.getTechnologiesbyCat());
		assertEquals("", js.getTechDetailbycurrentID());
		assertEquals("", js.getQueryDetailbycurrentID());
		assertEquals("", js.getContactDetailbycurrentID());
		js.setVarityID("999");
		assertEquals("", js.getvarityDetailbycurrentID());
		js.setContactID("abc");
		assertEquals("", js.getContactDetailbycurrentID());
	}

	@Test
	public void searchWithEmptyTermOrQuote() throws IOException {
		seed();
		// An empty term lists every variety, with BR28 first. "O'Neil" contains a single quote yet
		// still matches BR28 through its identification text, and since BR28 has an empty image
		// path, no img tag is written.
		String all = js.getCropsbytext("");
		assertTrue(all.indexOf("rel=\"101\"") >= 0);
		assertTrue(all.indexOf("rel=\"101\"") < all.indexOf("rel=\"100\""));
		String quoted = js.getCropsbytext("O'Neil");
		assertTrue(quoted.contains("rel=\"101\""));
		assertFalse(quoted.contains("rel=\"100\""));
		assertFalse(quoted.contains("<img"));
	}
}

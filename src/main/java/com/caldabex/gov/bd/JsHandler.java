/*
 * Bridges a WebView page to a local SQLite database and a remote version endpoint, and returns
 * ready-made HTML fragments (option tags, list items, detail blocks) that the page inserts. Each
 * exposed method opens its own DataBaseHelper, runs one query, walks the cursor while appending
 * markup, then closes the cursor and the helper. Navigation state lives in static fields: the page
 * first stores an ID through one of the set*ID methods, and a later get*DetailbycurrentID or
 * getTechnologiesbyCat call reads that ID. The search term and a back-navigation flag are kept the
 * same way, and the version check caches its answer in statics for the rest of the process.
 */
package com.caldabex.gov.bd;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;

public class JsHandler {
	WebView webView;
	
	String TAG="JsHandler";
	Activity activity;
	
	
	/**
	 * Static, so every JsHandler instance shares these IDs and they persist as long as the process
	 * does. Each is null until its setter runs; sqlValue then turns null into the SQL NULL
	 * literal, and "= NULL" matches no row, so the detail method returns an empty string.
	 */
	public static String currentcropid=null,currentvarityid=null,currentcategoryid=null,currentqueryid=null,currentcontactid=null,currentsearchterm;
	/**
	 * Set by backFromSearch and cleared by getCropsbytext, so it only stays true between a back
	 * navigation and the next search.
	 */
	public static boolean isbackFromSearch=false;
	
	/**
	 * The two flags form a three-state cache: not checked yet, checked and up to date, or checked
	 * with a newer store version.
	 */
	public static boolean hasnewversion=false,newversionChecked=false;
	/**
	 * dbstoreversion is written only when the check finds a mismatch; dbstoreversionban is filled
	 * lazily by getDbstoreVersionBan and stays null until then.
	 */
	public static String dbstoreversion=null,dbstoreversionban=null;
	
	/**
	 * The activity supplies the Context for database helpers, the system connectivity service and
	 * starting activities; the WebView is stored but no method here reads it.
	 */
	public JsHandler(Activity _activity,WebView _webView) {
		activity=_activity;
		webView=_webView;
		
	}
	
	
	public boolean isOnline() {

		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo returns null when there is no default network, so the null test has
		// to come before isConnectedOrConnecting. A network that is still connecting also counts
		// as online.
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnectedOrConnecting();

	}
	
	@JavascriptInterface
	public String getCropsbyCategoryID(String CategoryId){
		
		// open database
		DataBaseHelper myDbHelper = null;
		try {
			myDbHelper = new DataBaseHelper(activity);
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		// query build
		Cursor cursor;
		String data="";	
		
		// sqlValue emits a bare number for numeric input and a quoted literal otherwise; for
		// example "7" gives "category_id = 7".
		String sql="SELECT * FROM bari_crops WHERE category_id = "+sqlValue(CategoryId)+" ORDER BY crop_name ASC";
		
		cursor = myDbHelper.select(sql);
		// moveToFirst returns false on an empty result, so the do/while never runs and the method
		// returns "".
		if(cursor.moveToFirst()){
			do{
				
				// Every row becomes one option tag whose value is the numeric crop_id and whose
				// label is crop_name, concatenated in the query's name order.
				data +="<option value='"+cursor.getLong(cursor.getColumnIndexOrThrow("crop_id"))+"'>"+cursor.getString(cursor.getColumnIndexOrThrow("crop_name"))+"</option>";
				
				
			}
			while(cursor.moveToNext());			
			}
		// The cursor must be closed before the helper is closed, because it reads through the
		// helper's database.
		if (cursor != null && !cursor.isClosed()) 
		{ 

		cursor.close(); 

		} 
		myDbHelper.close();
		
		return data;
		
	}
	
	
	
	@JavascriptInterface
	public String getCategories(String ctype){
		
		// open database
		DataBaseHelper myDbHelper = null;
		try {
			myDbHelper = new DataBaseHelper(activity);
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		// query build
		Cursor cursor;
		String data="";	
		
		// String.valueOf turns a null argument into the text "null", which is then quoted like any
		// other value; category_display='1' hides categories that are switched off.
		String sql="SELECT * FROM bari_categories WHERE type = "+DatabaseUtils.sqlEscapeString(String.valueOf(ctype))+" AND category_display='1' ORDER BY order_by ASC";
		
		cursor = myDbHelper.select(sql);
		if(cursor.moveToFirst()){
			do{
				
				data +="<option value='"+cursor.getLong(cursor.getColumnIndexOrThrow("category_id"))+"'>"+cursor.getString(cursor.getColumnIndexOrThrow("category_name"))+"</option>";
				
				
			}
			while(cursor.moveToNext());			
			}
		if (cursor != null && !cursor.isClosed()) 
		{ 

		cursor.close(); 

		} 
		myDbHelper.close();
		
		return data;		
		
	}
    
	/**
	 * Called by the page when it leaves a result page, so the next getLastSerachTerm or
	 * reloadOnBack call replays the last search.
	 */
	@JavascriptInterface
	public void backFromSearch(){
		
		isbackFromSearch=true;
		
	}
	
	/**
	 * Gives "" unless backFromSearch ran since the last search. If backFromSearch runs before any
	 * search has been made, currentsearchterm is still null and null is returned.
	 */
	@JavascriptInterface
	public String getLastSerachTerm(){
		String sterm="";
		if(isbackFromSearch){
			sterm= currentsearchterm;
		}
		return sterm;
	}
	
	@JavascriptInterface
	public String reloadOnBack(){
		String reshtml="";
		if(isbackFromSearch){			
			// getCropsbytext clears isbackFromSearch, so only the first reloadOnBack after a back
			// navigation rebuilds the list; a second call returns "".
			reshtml=getCropsbytext(currentsearchterm);			
		}
		return reshtml;
		
	}
	
	@JavascriptInterface
	public String getCropsbytext(String searchterm){
		
		// Stored before the query so that a later back navigation can replay exactly this term.
		currentsearchterm=searchterm;
		// reset back-navigation flag
		isbackFromSearch=false;
		
		// open database
		DataBaseHelper myDbHelper = null;
		try {
			myDbHelper = new DataBaseHelper(activity);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		String crpliststr="";
		Cursor cursor;
		
		// " 1 " is an always-true condition, so an empty term lists every variety.
		String search_string=" 1 ";
		
		if(searchterm.length()!=0){
			// escape quotes so the term stays inside the SQL literal
			String safeterm=searchterm.replace("'","''");
			// Doubling single quotes keeps the term inside the literal; for example, o'k becomes
			// o''k, giving name like '%o''k%'. Both the name and the identification columns are
			// matched.
			search_string="name like '%"+safeterm+"%' OR identification like '%"+safeterm+"%'";
		}		

		String sql="SELECT * FROM bari_varities WHERE "+search_string+" ORDER BY display_order ASC,name ASC";
		
		cursor = myDbHelper.select(sql);
		if(cursor.moveToFirst()){
			do{
				
				crpliststr +="<li style=\"width:100%;\" data-corners=\"false\" data-shadow=\"false\" data-iconshadow=\"true\" data-wrapperels=\"div\" data-icon=\"arrow-r\" data-iconpos=\"right\" data-theme=\"c\" class=\"ui-btn ui-btn-icon-right ui-li-has-arrow ui-li ui-li-has-thumb ui-btn-up-c\"><div class=\"ui-btn-inner ui-li\"><div class=\"ui-btn-text\">";
				crpliststr +="<a class=\"user-list\" rel=\""+cursor.getLong(cursor.getColumnIndexOrThrow("id"))+"\" href=\"#\" class=\"ui-link-inherit\">";
				// The thumbnail is added only when img_path is non-empty, so rows without an image
				// produce an item with no img tag.
				if(cursor.getString(cursor.getColumnIndexOrThrow("img_path")).length()!=0) crpliststr +="<img height=\"80\" class=\"ui-li-thumb\" src=\"../files/varities/"+cursor.getString(cursor.getColumnIndexOrThrow("img_path"))+"\" />";
				crpliststr +="<p  class=\"ui-li-desc\"><strong style=\"font-size:16px; margin-left:90px;\">"+cursor.getString(cursor.getColumnIndexOrThrow("name"))+"</strong><br>";
				crpliststr +="<div style=\"margin-left:90px; font-size:12px; width:200px;\">"+cursor.getString(cursor.getColumnIndexOrThrow("identification"))+"</div>";
				crpliststr +="</p>";
				crpliststr +="</a></div><span class=\"ui-icon ui-icon-arrow-r ui-icon-shadow\">&nbsp;</span></div></li>";
			}
			while(cursor.moveToNext());			
			}
		if (cursor != null && !cursor.isClosed()) 
		{ 

		cursor.close(); 

		} 
		myDbHelper.close();
		
		return crpliststr;
	
	}
	
	@JavascriptInterface
	public  String geAnsweredQueries(){
		
		String crpliststr="";
		Cursor cursor;
		
		// open database
		DataBaseHelper myDbHelper = null;
		try {
			myDbHelper = new DataBaseHelper(activity);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The filter drops rows whose reply is an empty string, and a NULL reply is dropped too,
		// because comparing NULL with != yields NULL in SQL. The newest query_id comes first.
		String sql="SELECT * FROM bari_queries WHERE reply!='' ORDER BY query_id DESC";		
		
		
		cursor = myDbHelper.select(sql);
		if(cursor.moveToFirst()){
			do{
				
				// isFirst and isLast let buildListviewLi round the top and bottom corners of the
				// list.
				crpliststr+=buildListviewLi(cursor.getInt(cursor.getColumnIndexOrThrow("query_id")),cursor.getString(cursor.getColumnIndexOrThrow("subject")),"detail.html",cursor.isFirst(),cursor.isLast());
				
			}
			while(cursor.moveToNext());			
			}
		if (cursor != null && !cursor.isClosed()) 
		{ 

		cursor.close(); 

		} 
		myDbHelper.close();

    return crpliststr;
    }
	
	/**
	 * The answer is cached in static fields for the life of the process, so only the first
	 * successful check touches the network. When offline or when the read fails it returns "0"
	 * without setting newversionChecked, so a later call tries again.
	 */
	@JavascriptInterface
	public  String hasnewVersion() throws IOException{
	    // Stays empty if the server sends no lines; the empty string then counts as the server
	    // version in the comparison below.
	    String curStoreversion="";
		
		
		// already has newversion
		if(hasnewversion && newversionChecked) return "1";
		// already checked and no new version
		else if(!hasnewversion && newversionChecked) return "0";
		
		// not online			
		if(!isOnline()) return "0";
		
		// The server base comes from the cropinfo.server system property with a built-in default.
		// The random number appended to the path makes every request URL different.
		URL url = new URL(System.getProperty("cropinfo.server","https://m.cropinfo.example")+"/generals/getVersion/"+Math.random());
		String inputLine;
		
		// Lines are joined with no separator. If the read fails, the answer is "0" and nothing is
		// cached, as when offline.
		try(BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))){
			// Each line is echoed to standard output as it is read.
			while ((inputLine = in.readLine()) != null){
				curStoreversion=curStoreversion+inputLine;
				System.out.println(inputLine);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("BufferedReader Exception");
			return "0";
		}		
		// open database
		DataBaseHelper myDbHelper = null;
		try {
			myDbHelper = new DataBaseHelper(activity);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		String dbsversion="";
		Cursor cursor;
		String sqlQuery="SELECT * FROM bari_configurations WHERE name='STOREVERSION'";
		cursor=myDbHelper.select(sqlQuery);
		// If several STOREVERSION rows exist, the last one read wins; if none exists, dbsversion
		// stays "".
		if(cursor.moveToFirst()){
			do{	
				dbsversion=""+cursor.getString(cursor.getColumnIndexOrThrow("value"));
			}while(cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed()) { 
			cursor.close(); 
		}
		myDbHelper.close();
		
		
		// Exact string comparison, with no numeric ordering: a server text of "12" against a
		// stored "12" returns "0", while "13" or "12 " returns "1". Both branches set
		// newversionChecked, so later calls return the cached answer without going to the network.
		if(curStoreversion.equals(dbsversion)){
			hasnewversion=false;
			newversionChecked=true;
			return "0";
		}
		else {
			hasnewversion=true;
			newversionChecked=true;
			// Records the locally stored version that was found to be out of date.
			dbstoreversion=dbsversion;
			return "1";
		}		
		
		
	}
	
	@JavascriptInterface
	public void loadinPlaystore(){
		try {
		    // The market: URI opens an installed store app. If no activity can handle it,
		    // ActivityNotFoundException is thrown and the https store page is opened instead.
		    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.caldabex.gov.bd")));
		} catch (ActivityNotFoundException anfe) {
		    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.caldabex.gov.bd")));
		}
	}
	
	@JavascriptInterface
	public  String getDbstoreVersionBan(){
		
		// Read once per process. A missing row caches "", which is not null, so the table is not
		// queried again.
		if(dbstoreversionban==null){
		    //open database
			DataBaseHelper myDbHelper = null;
			try {
				myDbHelper = new DataBaseHelper(activity);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			Cursor cursor;
			String sqlQuery="SELECT * FROM bari_configurations WHERE name='STOREVERSIONBAN'";
			cursor=myDbHelper.select(sqlQuery);
			String ver="";
			if(cursor.moveToFirst()){
				do{	
					ver=""+cursor.getString(cursor.getColumnIndexOrThrow("value"));
				}while(cursor.moveToNext());
			}
			
			if (cursor != null && !cursor.isClosed()) { 
				cursor.close(); 
			}
			myDbHelper.close();
			dbstoreversionban=ver;
		}		
	     return dbstoreversionban;
		
	}
	
	
	@JavascriptInterface
	public String getVariteisbyCropID(String Id){
		
		// open database
		DataBaseHelper myDbHelper = null;
		try {
			myDbHelper = new DataBaseHelper(activity);
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		// query build
		Cursor cursor;
		String data = "";	
		
		// Lists the varieties of a single crop as option tags, using the same ordering as the
		// search list: display_order first, then name.
		String sql="SELECT * FROM bari_varities WHERE crop_id = "+sqlValue(Id)+" ORDER BY display_order ASC,name ASC";
		
		cursor = myDbHelper.select(sql);
		if(cursor.moveToFirst()){
			do{
				
				data +="<option value='"+cursor.getLong(cursor.getColumnIndexOrThrow("id"))+"'>"+cursor.getString(cursor.getColumnIndexOrThrow("name"))+"</option>";
				
				
			}
			while(cursor.moveToNext());			
			}
		if (cursor != null && !cursor.isClosed()) 
		{ 

		cursor.close(); 

		} 
		myDbHelper.close();
		
		return data;		
		
	}
	
	
	@JavascriptInterface
	public  String getTechnologies(){
		
		String crpliststr="";
		String sql="";		
		
		// open database
		DataBaseHelper myDbHelper = null;
		try {
			myDbHelper = new DataBaseHelper(activity);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Cursor cursor;	
				 		
		
		// Only categories of type '2' that are displayed are listed; every row links to the
		// relative tech.html page and carries its category_id in rel.
		sql="SELECT * FROM bari_categories Category WHERE Category.type='2' AND Category.category_display='1' ORDER BY order_by ASC";
		
		cursor = myDbHelper.select(sql);
		if(cursor.moveToFirst()){
			do{
				
				crpliststr+=buildListviewLi(cursor.getInt(cursor.getColumnIndexOrThrow("category_id")),cursor.getString(cursor.getColumnIndexOrThrow("category_name")),"../crops/tech.html",cursor.isFirst(),cursor.isLast());
				
			}
			while(cursor.moveToNext());			
			}
		if (cursor != null && !cursor.isClosed()) 
		{ 
			cursor.close(); 
		} 
		
		myDbHelper.close();
		
    return crpliststr;
    }
	
	@JavascriptInterface
	public String GetContacts(){
		
		// open database
		DataBaseHelper myDbHelper = null;
		try {
			myDbHelper = new DataBaseHelper(activity);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Cursor cursor;	
				 		
		String data="";
		// Contacts are listed alphabetically by department name, and each item links to
		// contactDetail.html with the contact id in rel.
		String sql="SELECT * FROM bari_contacts Contact ORDER BY Contact.department_name ASC";
		
		cursor = myDbHelper.select(sql);
		if(cursor.moveToFirst()){
			do{
				
				data+=buildListviewLi(cursor.getInt(cursor.getColumnIndexOrThrow("id")),cursor.getString(cursor.getColumnIndexOrThrow("department_name")),"contactDetail.html",cursor.isFirst(),cursor.isLast());
				
			}
			while(cursor.moveToNext());			
			}
		if (cursor != null && !cursor.isClosed()) 
		{ 
			cursor.close(); 
		} 
		
		myDbHelper.close();
		
		return data;
		
	}
	
	@JavascriptInterface
	public  String getTechnologiesbyCat(){
		
		// open databases
		DataBaseHelper myDbHelper = null;
		try {
			myDbHelper = new DataBaseHelper(activity);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Cursor cursor;
		// Depends on setCategoryID having run first. A null currentcategoryid goes through
		// String.valueOf and is quoted as the literal 'null'.
		String sql="SELECT * FROM bari_crops Crop WHERE Crop.crop_type='2' AND Crop.category_id="+DatabaseUtils.sqlEscapeString(String.valueOf(currentcategoryid))+" ORDER BY Crop.crop_name ASC";
	
		String crpliststr="";
		
		cursor = myDbHelper.select(sql);
		if(cursor.moveToFirst()){
			do{
				
				crpliststr+=buildListviewLi(cursor.getInt(cursor.getColumnIndexOrThrow("crop_id")),cursor.getString(cursor.getColumnIndexOrThrow("crop_name")),"../crops/tech_detail.html",cursor.isFirst(),cursor.isLast());
				
			}
			while(cursor.moveToNext());			
			}
		if (cursor != null && !cursor.isClosed()) 
		{ 
			cursor.close(); 
		} 
		
		myDbHelper.close();
		

    return crpliststr;
    }
	
	/**
	 * The setters only record an ID for the matching detail call that follows; they query nothing
	 * and check nothing.
	 */
	@JavascriptInterface
	public void setVarityID(String Id){
		currentvarityid=Id;
	}
	
	@JavascriptInterface
	public void setCategoryID(String Id){
		currentcategoryid=Id;
	}
	
	@JavascriptInterface
	public void setCropID(String Id){
		currentcropid=Id;
	}
	
	@JavascriptInterface
	public void setQueryID(String Id){
		currentqueryid=Id;
	}
	
	@JavascriptInterface
	public void setContactID(String Id){
		currentcontactid=Id;
	}
	
	
	@JavascriptInterface
	public String getvarityDetailbycurrentID(){
		String dataholder="";
		String sql="";		
		
		// open database
		DataBaseHelper myDbHelper = null;
		try {
			myDbHelper = new DataBaseHelper(activity);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Cursor cursor;		
		// The LEFT JOINs keep the variety even when its crop or category row is missing. Both
		// joined tables have linked_contact_id, and the variety's img_path is needed on its own,
		// so the aliases picname, ctlc and crlc give each of these one distinct column name.
		sql="SELECT *,v.img_path picname, ct.linked_contact_id ctlc, cr.linked_contact_id crlc FROM bari_varities v" +
				"  LEFT JOIN bari_crops cr ON cr.crop_id=v.crop_id" +
				" LEFT JOIN bari_categories ct ON ct.category_id=cr.category_id" +
				" WHERE v.id = "+sqlValue(currentvarityid);
		
		cursor = myDbHelper.select(sql);
		if(cursor.moveToFirst()){
			do{
				
				// Plain assignment rather than +=, so if the ID matched more than one row, only
				// the last row's HTML would be returned.
				dataholder =
				
				"ফসলের নাম&nbsp;&nbsp;&nbsp;    : <strong>"+cursor.getString(cursor.getColumnIndexOrThrow("crop_name"))+"</strong><br />"
				+"জাতের নাম&nbsp;&nbsp;&nbsp;&nbsp;   : <strong>"+cursor.getString(cursor.getColumnIndexOrThrow("name"))+"</strong><br /><br />"
				
				+"<strong>বৈশিষ্ট্য</strong>&nbsp;: "+cursor.getString(cursor.getColumnIndexOrThrow("identification"))+"<br />"
				+"<strong>উপযোগী এলাকা</strong>&nbsp; : "+cursor.getString(cursor.getColumnIndexOrThrow("suitable_place"))+"<br />"
				+"<strong>বপনের সম\u09af\u09bc</strong> &nbsp;: "+cursor.getString(cursor.getColumnIndexOrThrow("saw_time"))+"<br />"
				+"<strong>মা\u09a1\u09bcাই\u09af\u09bcের সম\u09af\u09bc:</strong> "+cursor.getString(cursor.getColumnIndexOrThrow("harvest_time"))+"<br />";


				// The image block is added only when the variety has a picture name, and the name
				// is reused as the alt text.
				if(!cursor.getString(cursor.getColumnIndexOrThrow("picname")).equals("")){
					dataholder+="<div style=\"text-align: center\"><img src=\"../files/varities/"
					+cursor.getString(cursor.getColumnIndexOrThrow("picname"))+"\" alt=\""
					+cursor.getString(cursor.getColumnIndexOrThrow("name"))+"\" /></div>";

				}


				dataholder+="<div class=\"box_center\"><h2 style=\"font-size:22px;text-align:center; white-space:nowrap;word-spacing:2px; font-weight:bold; color:black;\">&nbsp;রোগবালাই ও দমন ব্যবস্থা</h2><div class=\"input\" style=\"line-height:32px;\"><div style=\"clear:both; padding-left:0px; padding-bottom:10px; padding-right:5px;\"><strong style=\"font-size:18px;\">&nbsp;রোগবালাই:&nbsp;</strong>";
				// Media rows for this crop with image_for 1 are inserted under this heading. The
				// open helper is passed in, so it has to stay open until getMediaData returns.
				dataholder+=getMediaData(1,cursor.getString(cursor.getColumnIndexOrThrow("crop_id")),myDbHelper);

				// When override_crop is 1 and the crop's own text is non-empty, the crop text
				// replaces the variety text. For example, override_crop=1 with an empty
				// crop_diease still falls back to diease. The same rule is repeated for the cure,
				// insect, prevention and fertilizer fields below.
				if(cursor.getInt(cursor.getColumnIndexOrThrow("override_crop"))==1 && cursor.getString(cursor.getColumnIndexOrThrow("crop_diease")).length()!=0){
					dataholder+=cursor.getString(cursor.getColumnIndexOrThrow("crop_diease"));
				}
				else{
					dataholder+=cursor.getString(cursor.getColumnIndexOrThrow("diease"));
				}

				dataholder+="<br><strong style=\"font-size:18px;\">&nbsp;দমন ব্যবস্থা:&nbsp;</strong>";
				if(cursor.getInt(cursor.getColumnIndexOrThrow("override_crop"))==1 && cursor.getString(cursor.getColumnIndexOrThrow("crop_diease_cure")).length()!=0){
					dataholder+=cursor.getString(cursor.getColumnIndexOrThrow("crop_diease_cure"));
				}else{
					dataholder+=cursor.getString(cursor.getColumnIndexOrThrow("diease_cure"));
				}
				dataholder+="</div></div></div>"+


					"<div class=\"box_center\"><h2 style=\"font-size:22px;text-align:center; white-space:nowrap;word-spacing:2px; font-weight:bold; color:black;\">&nbsp;পোকামাক\u09a1\u09bc ও দমন ব্যবস্থা</h2><div class=\"input\" style=\"line-height:32px;\"><div style=\"clear:both; padding-left:0px; padding-bottom:10px; padding-right:5px;\"><strong style=\"font-size:18px;\">&nbsp;পোকামাক\u09a1\u09bc:&nbsp;</strong>";
				dataholder+=getMediaData(2,cursor.getString(cursor.getColumnIndexOrThrow("crop_id")),myDbHelper);
				if(cursor.getInt(cursor.getColumnIndexOrThrow("override_crop"))==1 && cursor.getString(cursor.getColumnIndexOrThrow("crop_insects")).length()!=0){
					dataholder+=cursor.getString(cursor.getColumnIndexOrThrow("crop_insects"));
				}else{
					dataholder+=cursor.getString(cursor.getColumnIndexOrThrow("insects"));
				}

				dataholder+="<br><strong style=\"font-size:18px;\">&nbsp;দমন ব্যবস্থা:&nbsp;</strong>";
				if(cursor.getInt(cursor.getColumnIndexOrThrow("override_crop"))==1 && cursor.getString(cursor.getColumnIndexOrThrow("crop_insect_preventaion")).length()!=0){
					dataholder+=cursor.getString(cursor.getColumnIndexOrThrow("crop_insect_preventaion"));
				}else{
					dataholder+=cursor.getString(cursor.getColumnIndexOrThrow("insect_preventaion"));

				}


				dataholder+="<br><br></div></div></div>"+

					"<div class=\"box_center\"><h2 style=\"font-size:22px;text-align:center; white-space:nowrap;word-spacing:2px; font-weight:bold; color:black;\">&nbsp;সার ব্যবস্থাপনা</h2><div class=\"input\" style=\"line-height:32px;\"><div id=\"crop_furtilizer\" style=\"clear:both; padding-left:0px; padding-bottom:10px; padding-right:5px;\">";

				if(cursor.getInt(cursor.getColumnIndexOrThrow("override_crop"))==1 && cursor.getString(cursor.getColumnIndexOrThrow("crop_furtilizer")).length()!=0){
					dataholder+=cursor.getString(cursor.getColumnIndexOrThrow("crop_furtilizer"));
				}else{
					dataholder+=cursor.getString(cursor.getColumnIndexOrThrow("furtilizer"));
				}

				dataholder+="</div></div></div><br><br>";	  
				
				// If crop has a linked contact, use that; else the category's; else general connect
				String target_contact="generals/connect.html";
				String contact_id="";
		    	// A NULL from a LEFT JOIN reads as 0 through getInt, so a missing link falls
		    	// through to the next choice. The crop's contact wins over the category's, and
		    	// with neither, the link goes to connect.html with an empty rel.
		    	if (cursor.getInt(cursor.getColumnIndexOrThrow("crlc")) != 0) {
		    		contact_id=cursor.getString(cursor.getColumnIndexOrThrow("crlc"));
		    		target_contact="generals/contactDetail.html";
		    		} else if (cursor.getInt(cursor.getColumnIndexOrThrow("ctlc")) != 0) {
		    			contact_id=cursor.getString(cursor.getColumnIndexOrThrow("ctlc"));
		    			target_contact="generals/contactDetail.html";
		    		} else {
		    			target_contact="generals/connect.html";
		    		}
		    	
		    	// set link string and id
				dataholder += "<a class=\"contact-link\" rel=\""
		    			+ contact_id + "\" data-ajax=\"false\" href=\"../"
		    			+target_contact+"\">প্র\u09af\u09bcোজনে সংশ্লিষ্ট বিশেষজ্ঞের সাথে কথা বলুন।</a>";
				
				

			}
			while(cursor.moveToNext());			
			}
		if (cursor != null && !cursor.isClosed()) 
		{ 
		cursor.close(); 
		} 
		myDbHelper.close();
		
		return dataholder;
	}
	
	@JavascriptInterface
	public String getTechDetailbycurrentID(){
		String dataholder="";
		String sql="";		
		
		// open database
		DataBaseHelper myDbHelper = null;
		try {
			myDbHelper = new DataBaseHelper(activity);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Cursor cursor;	
				 
		
		// Same contact-alias scheme as the variety detail, but here the crop is the starting table
		// and only the category is joined.
		sql="SELECT *, ct.linked_contact_id ctlc, c.linked_contact_id crlc"
				+" FROM bari_crops c "
				+" LEFT JOIN bari_categories ct ON ct.category_id=c.category_id"
				+" WHERE c.crop_id = "+sqlValue(currentcropid);				
		cursor = myDbHelper.select(sql);
		if(cursor.moveToFirst()){
			do{
				
				// Builds the name and details text; the crop image below comes from files/crops
				// rather than files/varities.
				dataholder ="প্রযুক্তির নাম&nbsp;:<strong>"+cursor.getString(cursor.getColumnIndexOrThrow("crop_name"))+"</strong><br /><br /><strong>বিস্তারিত বিবরণ&nbsp;:&nbsp;</strong><br />"+cursor.getString(cursor.getColumnIndexOrThrow("details"))+"<br />";
				// showing img
		    	if(cursor.getString(cursor.getColumnIndexOrThrow("img_path")).length()!=0) dataholder +="<div style=\"text-align:center;\"><img src=\"../files/crops/"+cursor.getString(cursor.getColumnIndexOrThrow("img_path"))+"\" /></div>";
		    	// gallery
				dataholder+=getMediaData(3,cursor.getString(cursor.getColumnIndexOrThrow("crop_id")),myDbHelper);				
				dataholder +="<br><br>";
			
				
				
				// If crop have contact_id. then use that. else if in category. else general connect				
				String target_contact="";
				String contact_id="";
		    	if (cursor.getInt(cursor.getColumnIndexOrThrow("crlc")) != 0) {
		    		contact_id=cursor.getString(cursor.getColumnIndexOrThrow("crlc"));
		    		target_contact="generals/contactDetail.html";
		    		} else if (cursor.getInt(cursor.getColumnIndexOrThrow("ctlc")) != 0) {
		    			contact_id=cursor.getString(cursor.getColumnIndexOrThrow("ctlc"));
		    			target_contact="generals/contactDetail.html";
		    		} else {
		    			target_contact="generals/connect.html";
		    		}
		    	
		    	// set link string and id
				dataholder += "&nbsp;&nbsp;<a class=\"contact-link\" rel=\""
		    			+ contact_id + "\" data-ajax=\"false\" href=\"../"
		    			+target_contact+"\">প্র\u09af\u09bcোজনে সংশ্লিষ্ট বিশেষজ্ঞের সাথে কথা বলুন।</a></div>";

	
			}
			while(cursor.moveToNext());			
			}
		if (cursor != null && !cursor.isClosed()) 
		{ 
		cursor.close(); 
		} 
		myDbHelper.close();
		
		return dataholder;
	}
	
	@JavascriptInterface
	public  String getContactDetailbycurrentID(){
		String dataholder="";
		String sql="";		
		
		// open database
		DataBaseHelper myDbHelper = null;
		try {
			myDbHelper = new DataBaseHelper(activity);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Cursor cursor;	
				 		
		// The contact ID comes from setContactID; sqlValue turns a numeric ID into a bare number.
		sql="SELECT *  FROM bari_contacts Contact"
			 +"  WHERE Contact.id = "+sqlValue(currentcontactid);
		
		cursor = myDbHelper.select(sql);
		if(cursor.moveToFirst()){
			do{
				
				
				// The phone number is used three times, as the title, the tel: link and the
				// visible text, and the email is used both as the mailto: target and as the
				// visible text.
				dataholder=
					"<h2 style=\"font-size:25px;text-align:center; white-space:nowrap;word-spacing:2px;\">"
					+cursor.getString(cursor.getColumnIndexOrThrow("department_name"))
					+"</h2><h2 style=\"font-size:25px;text-align:center; white-space:nowrap;word-spacing:2px;\">(সকাল ৯টা-বিকাল ৫টা)</h2><div style=\"width:95%; line-height: 32px;text-align: justify; margin:auto;\" class=\"input\"><span style=\"font-size:20px; line-height:30px;\">&nbsp;কল করুন&nbsp;</span>:<strong><a title=\""+cursor.getString(cursor.getColumnIndexOrThrow("department_tell"))+"\" href=\"tel:"+cursor.getString(cursor.getColumnIndexOrThrow("department_tell"))+"\" data-ajax=\"true\" style=\"font-size:24px; line-height:36px;\" class=\"ui-link\">"+cursor.getString(cursor.getColumnIndexOrThrow("department_tell"))+"</a></strong><br><div style=\"padding-top:10px; line-height: 32px;\">&nbsp;ইমেইল : &nbsp;<a href=\"mailto:"+cursor.getString(cursor.getColumnIndexOrThrow("department_email"))+"\" class=\"ui-link\">"+cursor.getString(cursor.getColumnIndexOrThrow("department_email"))+"</a></div>" +
					"   \t             <strong>&nbsp;দা\u09af\u09bcিত্ব প্রাপ্ত কর্মকর্তার নাম ও পদবী&nbsp;&nbsp;</strong><div style=\"width:90%; margin:auto; text-align:center;\">"
					+cursor.getString(cursor.getColumnIndexOrThrow("details"))
					+"</div><div style=\"clear:both;\">&nbsp;</div>";		
			

			}
			while(cursor.moveToNext());			
			}
		if (cursor != null && !cursor.isClosed()) 
		{ 
		cursor.close(); 
		} 
		myDbHelper.close();
		
		return dataholder;
	}
	
	@JavascriptInterface
	public String getQueryDetailbycurrentID(){
		String dataholder="";
		String sql="";		
		
		// open database
		DataBaseHelper myDbHelper = null;
		try {
			myDbHelper = new DataBaseHelper(activity);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Cursor cursor;	
				 		
		sql="SELECT *  FROM bari_queries q "
				 +" WHERE q.query_id = "+sqlValue(currentqueryid);
		
		cursor = myDbHelper.select(sql);
		if(cursor.moveToFirst()){
			do{				
				
				// Puts subject, message and reply into one block with Bengali labels; a NULL
				// column is concatenated as the text "null".
				dataholder="<h2 style=\"font-size:28px; text-align:center;white-space:nowrap;\">"
						  +"প্রশ্ন/উত্তর/মতামত</h2><div style=\"width:100%;font-size:13px;font-weight:lighter;line-height: 30px;text-align: justify;\"><h2 style=\"padding:0px 0px 0px 10px;line-height:37px;font-size: 22px; color: #5E636D;\">"
						  +"প্রশ্ন</h2></div><div class=\"input\" style=\"width:95%;font-size:13px;font-weight:lighter;line-height: 25px; text-align:justify; margin:auto;\"><span style=\"padding:0px 4px 0px 0px\">বিষ\u09af\u09bc&nbsp;:</span> <strong>"
						  +cursor.getString(cursor.getColumnIndexOrThrow("subject"))
						  +"</strong><br /><span style=\"padding:0px 4px 0px 0px\">বিষ\u09af\u09bc&nbsp;:</span>"
						  +cursor.getString(cursor.getColumnIndexOrThrow("message"))
						  +"<br /></div><div class=\"input\" style=\"width:95%;font-size:13px;font-weight:lighter;text-align: justify;\"><h2 style=\"padding:0px 0px 0px 10px;line-height:37px;font-size: 22px; color: #5E636D;\">"
						  +"উত্তর/মতামত</h2><div style=\"padding:0px 10px 0px 10px; text-align:justify;\"><strong>"
						  +cursor.getString(cursor.getColumnIndexOrThrow("reply"))
						  +"</strong></div></div>";
			

			}
			while(cursor.moveToNext());			
			}
		if (cursor != null && !cursor.isClosed()) 
		{ 
		cursor.close(); 
		} 
		myDbHelper.close();
		
		return dataholder;
		
	}
	
	/**
	 * Static and independent of the activity. It only checks that the server host name resolves,
	 * without contacting the server. Any exception, including a malformed property value, returns
	 * false.
	 */
	@JavascriptInterface
	public static boolean hasInternetConnection() {           
		try {                
			InetAddress.getByName(new URL(System.getProperty("cropinfo.server","https://m.cropinfo.example")).getHost());                
			return true;            
		} 
		catch (Exception e) 
		{                
			return false;            
		}        
	}
	
	/**
	 * Returns "" when no media row matches. It closes only its own cursor and leaves the helper
	 * open for the caller to close.
	 */
	private String getMediaData(int image_for, String image_for_id, DataBaseHelper myDbHelper) {
		String dataholder="";
		Cursor cursor;	
		// image_for is an int, so it is quoted directly; the crop id goes through sqlEscapeString.
		// Rows come back in id order.
		String sql="SELECT *  FROM bari_media m "+
				" WHERE m.image_for='"+image_for+"' AND  m.image_for_id = "+DatabaseUtils.sqlEscapeString(String.valueOf(image_for_id))+" ORDER BY m.id";
		
		
		cursor = myDbHelper.select(sql);
		if(cursor.moveToFirst()){
		
		do{				
			// Rows whose img_path is empty are skipped entirely, title included, so the inner
			// img_path test below is always true.
			if(!cursor.getString(cursor.getColumnIndexOrThrow("img_path")).equals("")) 
			{
		dataholder+="<div style=\"text-align:center;\">";
			if(!cursor.getString(cursor.getColumnIndexOrThrow("img_path")).equals("")) dataholder +="<img src=\"../files/medias/"+cursor.getString(cursor.getColumnIndexOrThrow("img_path"))+"\" />";
			if(!cursor.getString(cursor.getColumnIndexOrThrow("image_title")).equals("")) dataholder +="<br>"+cursor.getString(cursor.getColumnIndexOrThrow("image_title"));
		dataholder+="</div>";
		 }
		}
		while(cursor.moveToNext());			
		} 
		cursor.close();
		
		return dataholder;
	}
	
	
	/**
	 * Builds a SQL literal for an ID. Null gives NULL, " 42 " is trimmed and parsed to 42, and any
	 * non-numeric text, such as "4a", is quoted by sqlEscapeString, which doubles any single
	 * quotes inside.
	 */
	private static String sqlValue(String value){
		if(value==null) return "NULL";
		try {
			// Parsing back to a long means only digits with an optional sign reach the SQL
			// unquoted; a value past the long range throws NumberFormatException and is quoted
			// instead.
			return Long.toString(Long.parseLong(value.trim()));
		} catch (NumberFormatException e) {
			return DatabaseUtils.sqlEscapeString(value);
		}
	}
	
	private String buildListviewLi(int val,String text,String href,Boolean isFirst,Boolean isLast){
		String top_class="";		
		if(isFirst) top_class += "ui-corner-top";
		// A last row always gets the bottom-corner class, even if it is also the first: a one-row
		// list gets "ui-corner-bottom", a first row of several gets "ui-corner-top", and a middle
		// row gets none.
		String bt_class= isLast?"ui-corner-bottom":top_class;
		return
		"<li style=\"cursor:pointer;\" class=\"user-list ui-btn ui-btn-icon-right ui-li-has-arrow ui-li " + bt_class + " ui-btn-up-d\" " +
				"data-corners=\"false\" data-shadow=\"false\" data-iconshadow=\"true\" data-wrapperels=\"div\" " +
				"data-icon=\"arrow-r\" data-iconpos=\"right\" data-theme=\"d\">" +
				"<div class=\"ui-btn-inner ui-li ui-corner-top\"><div class=\"ui-btn-text\">" +
				"<a href=\"" + href + "\" data-ajax=\"true\" class=\"ui-link-inherit user-list-link\" rel=\""+val+"\" title=\""+text+"\">"+text+"</a>"+
				"</div><span class=\"ui-icon ui-icon-arrow-r ui-icon-shadow\">&nbsp;</span>"+
				"</div></li>";
	}

}

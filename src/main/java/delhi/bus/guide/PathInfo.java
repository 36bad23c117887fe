package delhi.bus.guide;

import Dao.DBConnection;
import Dao.PathAdapter;
import Dao.PathList;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class PathInfo extends Activity {
	
	SQLiteDatabase conn;
	TextView buslabel;
	AutoCompleteTextView source,dest;
	Button search;
	String[] sourceList=null;
	String[] destList=null;
	String[] sourceBuses;
	String[] destBuses;
	String[] destBusStops;
	int routeNumber=0;
	String destbus = null;
	String destination;
	/**
	 * Runs findPath off the UI thread and rebuilds the list afterwards; cancelling the dialog does
	 * not stop a query already under way.
	 */
	public class MyTask extends AsyncTask<Void,Void,Void>
	  {
		String srctxt; 
		  String dsttxt;
		 ProgressDialog p;
		 
		@Override
		protected void onPreExecute() {
			 p = new ProgressDialog(PathInfo.this);
		// Field text is read here on the UI thread, since doInBackground must not touch views.
		srctxt =source.getText().toString();
		  dsttxt = dest.getText().toString();
		
		p.setMessage("Loading...");
		p.setCancelable(false);

		p.setButton("cancel", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		MyTask.this.cancel(true);
		p.dismiss();
		}
		});
		p.show();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
		
			// Results from the previous search are cleared here, not on the UI thread: tasks run one
			// at a time, so a cancelled search still under way finishes before this clears.
			pathinfo.clear();
			// A fresh buffer is needed because findPath only appends to it.
			message = new StringBuffer();
			findPath(srctxt, dsttxt);
			
			
		return null;
		}
		protected void onPostExecute(Void result) {
			
			p.dismiss();
			// message is filled by findPath on the worker thread and shown only once the task
			// finishes.
			buslabel.setText(message);
			adapter  = new PathAdapter(
					PathInfo.this, R.layout.listpathinfo,pathinfo.toArray(new PathList[pathinfo.size()]));
			  listView1 = (ListView)findViewById(R.id.listviewbusinfo);
			 listView1.setAdapter(adapter);
			  adapter.notifyDataSetChanged();

			
			}
		}
	
	ArrayList<PathList> pathinfo = new ArrayList<PathList>();
	Cursor c;
	int counts,countd,countf;
	StringBuffer message;
	PathAdapter adapter;
	private ListView listView1;
	int countcheck;
	
@Override
public void onCreate(Bundle b)
{
	super.onCreate(b);
	setContentView(R.layout.pathinfo);
	
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	conn= new DBConnection(this).openDatabase();
	buslabel = (TextView) findViewById(R.id.buslabel);
	source = (AutoCompleteTextView) findViewById(R.id.source);
	dest = (AutoCompleteTextView) findViewById(R.id.destination);
	
	search = (Button) findViewById(R.id.findbutton);
	setLists();
	search.setOnClickListener(new View.OnClickListener() {
		
	@Override
	public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(source.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(dest.getWindowToken(), 0);
					buslabel.setText(" ");
				 if (adapter  != null)
					adapter.notifyDataSetChanged();
					
			new MyTask().execute();
	}
});
}

// Tries a direct bus first, then one change, then two changes.
public void findPath(String src,String dst){
	
	if(this.getDirectPath(src, dst))
		{
			message.append("List of Available bus routes");
			
		}
	else if(this.getOneStepPath(src, dst))
	{
		// routeNumber numbers one-change rows across calls, so it is reset once a search ends.
		routeNumber = 0;	
		message.append("List of Available bus routes");
	
	}
	else if(this.getTwoStepPath(src, dst))
	{
		routeNumber = 0;
		// Cleared so a later search does not add a stale third leg.
		destbus = null;
		message.append("List of Available bus routes");
		
	}
	else
	{
		message.append("Sorry!! No route found");
	}
	
	}

public boolean getDirectPath(String s ,String d)
{
	System.out.println("direct path method call");
	String q = "select distinct busNumber from bus_stops where busNumber in " +
			"(select busNumber from bus_stops where stops=? intersect " +
					"select busNumber from bus_stops where stops=?) ";
	System.out.println(q);
	 Cursor c = conn.rawQuery(q, new String[]{s, d});
	 int count = c.getCount();
	 int i=0;
	 while(c.moveToNext())
	 {
		 i++;
		 String text =s+ " --> <font color=#1B1BF5>"+c.getString(c.getColumnIndex("busNumber"))+"</font>" +
		 		" --> "+d;
		 PathList oneroute = new PathList(i,text,"","");
		 pathinfo.add(oneroute);
	 } 
	 c.close();
	 // Returns true when at least one bus serves both stops; the rows added above are already in
	 // pathinfo.
	 if(count==0)
		 return false;
	 else
		 return true;
	 
}


public void setSourceList(String s)
{
	String qs = "select busNumber from bus_stops where stops=?";
	Cursor c= conn.rawQuery(qs, new String[]{s});
	// counts sizes sourceBuses and bounds the outer loop in getOneStepPath.
	counts = c.getCount();
	sourceBuses = new String[counts];
	int i=0;
	while(c.moveToNext())
	{
		sourceBuses[i] = c.getString(c.getColumnIndex("busNumber"));
		i++;
	}
	c.close();
	
}
public void setDestList(String d)
{
	String qd = "select busNumber from bus_stops where stops=?";
	Cursor c= conn.rawQuery(qd, new String[]{d});
	countd = c.getCount();
	destBuses = new String[countd];
	int j=0;
	while(c.moveToNext())
	{
		destBuses[j] = c.getString(c.getColumnIndex("busNumber"));
		j++;
	}
	c.close();
	
}
public boolean getOneStepPath(String s,String d)
{
	System.out.println("one step path call "+s+" "+d);
	setSourceList(s);
	setDestList(d);
	countcheck = 0;
	int i,j;
	for(i=0;i<counts;i++)
	{
		for(j=0;j<countd;j++)
		{
			// stops shared by a source bus and a destination bus
			String sharedStops = "select * from (select stops from bus_stops where busNumber = '"+sourceBuses[i]+"' " +
					"intersect select stops from bus_stops where busNumber = '"+destBuses[j]+"')";
			Cursor c = conn.rawQuery(sharedStops, null);
			countf = c.getCount();
			if(countf>0)
			{
				countcheck++;
			}
		// Stops the search at the 11th source/destination bus pair that shares a stop, so at most 10
		// are listed; countcheck is reset at every call, so the limit counts the pairs of this call alone.
		if(countcheck >10)
			{
			
			c.close();
			return true;
			}
			
			while(c.moveToNext())
			{
				routeNumber++;
				String one = s + "--> <font color=#1B1BF5><b>"+sourceBuses[i]+"</b> </font> -->"+c.getString(c.getColumnIndex("stops"));
				String two = c.getString(c.getColumnIndex("stops"))+ "--> <font color=#EC4217><b>"+destBuses[j]+"</b> </font> -->"+d;
				String three="";
				// destbus is set only by getTwoStepPath, where d is an intermediate stop; the
				// third leg rides destbus from there to the real destination that was searched.
				if(destbus!=null)
			three = d+ "--> <font color=#2B9706><b>"+destbus+"</b> </font> -->"+destination;
				 PathList oneroute = new PathList(routeNumber,one,two,three);
				 pathinfo.add(oneroute);
				
			}
			c.close();
		}
		
	}
	
	// True when any source/destination bus pair shares a stop, that is, when rows were added.
	if(countcheck!=0)
		return true;
	else
	return false;
	
}
public boolean getTwoStepPath(String s,String d)
{
	int k;
	boolean b=false;
	destination = d;
	 // Relies on sourceBuses and destBuses left by the failed getOneStepPath call in findPath; this
	 // method must run after it, and the recursive calls below overwrite sourceBuses and destBuses.
	 sourceList = sourceBuses;
	 destList = destBuses;
	 
	 for(k=0; k<destList.length;k++)
	{
		String qs = "select stops from bus_stops where busNumber='"+destList[k]+"'";
		destbus = destList[k];
		Cursor cs= conn.rawQuery(qs, null);
		countf = cs.getCount();
		destBusStops = new String[countf];
		int i=0;
		while(cs.moveToNext())
		{
			destBusStops[i] = cs.getString(cs.getColumnIndex("stops"));
			System.out.println("result two step:"+destBusStops[i]);
			i++;
		}
		// each other stop of a destination bus becomes an intermediate destination
		for(i=0;i<destBusStops.length;i++)
		{
			
			// Skips the final destination itself, since routes to it were already tried as a
			// single change.
			if(!destBusStops[i].equals(d))
			{
				
				// Caps the two-change search once countcheck reaches 5, returning true even though
				// part of the listing may be missing.
				if(countcheck>=5)
				{
					cs.close();
					return true;
				}
				
				 b=getOneStepPath(s,destBusStops[i]) || b;
			}
		}
		 cs.close();
		
	}
destbus=null;	
return b;
}
public void setLists()
{
	
	  Cursor c = conn.rawQuery("select distinct stops from bus_stops",null);
	 // Autocomplete is set up only when the table has stops; suggestions start after three typed
	 // characters.
	 if(c!=null&&c.getCount()>0)
	 {
	 String s[] = new String[c.getCount()];
	 int i=0;
	 while(c.moveToNext())
		{
		
			 s[i]= c.getString(c.getColumnIndex("stops"));
			i++;
		
		}
	 dest.setThreshold(3);
	 ArrayAdapter<String> adapter =
			 new ArrayAdapter<String>
	 (this,android.R.layout.simple_list_item_1, s);
	 dest.setAdapter(adapter);
	 source.setThreshold(3);
	 ArrayAdapter<String> adapter1 =
			 new ArrayAdapter<String>
	 (this,android.R.layout.simple_list_item_1, s);
	 source.setAdapter(adapter1);
	 
	 }
	c.close();
}

@Override
	public void onBackPressed() {
		System.out.println("back pressed:");
		Intent returnIntent = new Intent();
		
		setResult(RESULT_CANCELED, returnIntent);        
		finish();
	}
}

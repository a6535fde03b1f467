/*
 * Shows a side menu for choosing a company from one of two server-side categories, picked with a
 * radio group, and reports each choice to the host activity. getInfoRequest builds a getCompany
 * URL for the current category and runs a getInfoApp on a new thread. That object's receiveData
 * parses the response for the category, and its updateView rebuilds the main list adapter and the
 * flat name, pinyin and index lists from the matching struct singleton. Focusing the search box
 * swaps the main list and letter side bar for a search list backed by searchList, which the text
 * watcher refills on every edit. Picking a search result stores the name and pinyin in DataCenter
 * and shared preferences, and side bar letters scroll the main list through alphaIndexer.
 */
package com.aldemex.course.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldemex.base.BaseFragment;
import com.aldemex.course.R;
import com.aldemex.course.adapter.MenuListAdapter;
import com.aldemex.course.data.DataCenter;
import com.aldemex.course.net.HttpApplication;
import com.aldemex.course.net.HttpClientConnection;
import com.aldemex.course.parse.DiChanParse;
import com.aldemex.course.parse.DiChanStruct;
import com.aldemex.course.parse.WuYeParse;
import com.aldemex.course.parse.WuYeStruct;
import com.aldemex.course.widget.MySideBar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the side bar's letter listener in onCreateView, so onTouchingLetterChanged
 * runs for each letter the user touches.
 */
public class MenuFragment extends BaseFragment implements MySideBar.OnTouchingLetterChangedListener {
		/**
		 * Category codes sent as the ctype query parameter; FLAG_DICHAN also selects DiChanParse
		 * and DiChanStruct, and any other type selects the WuYe pair.
		 */
		public static final String FLAG_DICHAN = "0";
		public static final String FLAG_WUYE = "1";
		private RadioGroup group;
		private RadioButton city_select_radio_btn0,city_select_radio_btn1;
		private EditText menu_search_edit;
		private ArrayAdapter<String> searchAdapter;
		private TextView pre_city_name_text;
		private Button cancel_search_btn,menu_close_btn;
		private ListView menu_city_list, menu_city_search_list;
		/**
		 * companyList holds every name flattened from the current struct, and pyList holds the
		 * pinyin at the same index. searchList holds the names the search list shows, and
		 * pyIndexList holds, for each searchList position, the companyList index it came from.
		 * After updateView, searchList mirrors companyList and pyIndexList is 0, 1, 2 and so on.
		 */
		private ArrayList<String> searchList = new ArrayList<String>(),
				companyList = new ArrayList<String>(),pyList = new ArrayList<String>();
		private ArrayList<Integer> pyIndexList = new ArrayList<Integer>();
		/**
		 * Category of the last request; the response parser, updateView and alphaIndexer all
		 * branch on it, so it must be set before the request thread starts.
		 */
		private String type;
		private MenuListAdapter listAdapter;
		private TextView letter_tv;
		private MySideBar mySideBar ;
		/**
		 * Copied from getInfoRequest's isToast and passed to HttpApplication by getInfoApp's
		 * constructor.
		 */
		private boolean toastFlag;
	    /**
	     * The host activity, cast in onAttach; called when a search result is picked or the menu
	     * is closed.
	     */
	    OnMenuCallBackListener menuCallBackListener;
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
	        // Fails at attach time if the host activity does not implement OnMenuCallBackListener,
	        // instead of at the first menu callback.
	        try {
	        	menuCallBackListener = (OnMenuCallBackListener) activity;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString()
	                    + " must implementOnArticleSelectedListener");
	        }
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.menu_city, container, false);

			group = (RadioGroup)view.findViewById(R.id.city_select_radio);
		    city_select_radio_btn0 = (RadioButton)view.findViewById(R.id.city_select_radio_btn0); 
			city_select_radio_btn1 = (RadioButton)view.findViewById(R.id.city_select_radio_btn1);
			menu_search_edit = (EditText)view.findViewById(R.id.menu_search_edit);
			cancel_search_btn = (Button) view.findViewById(R.id.cancel_search_btn);
			menu_close_btn = (Button) view.findViewById(R.id.menu_close_btn);
			pre_city_name_text = (TextView) view.findViewById(R.id.pre_city_name_text);
			menu_city_list = (ListView) view.findViewById(R.id.menu_city_list);
			menu_city_search_list = (ListView) view.findViewById(R.id.menu_city_search_list);
			// The header shows the company name saved under the key Company, which
			// itemClickListener writes; when nothing is saved, it shows only the label prefix.
			SharedPreferences preferences = getActivity().getSharedPreferences(DataCenter.getInstance().PREFERENCEDATA, Context.MODE_PRIVATE);
		
			
			pre_city_name_text.setText(getString(R.string.pre_city_name)+preferences.getString("Company", ""));
			group.setOnCheckedChangeListener(checkChangeListener);
			menu_search_edit.addTextChangedListener(new SearchTextWatcher());
			menu_search_edit.setOnFocusChangeListener(focusChangeListener);
			cancel_search_btn.setOnClickListener(clickListener);
			menu_close_btn.setOnClickListener(clickListener);
			menu_city_search_list.setOnItemClickListener(itemClickListener);
			letter_tv = (TextView) view.findViewById(R.id.letter_tv);
			mySideBar = (MySideBar) view.findViewById(R.id.mySideBar);
			mySideBar.setOnTouchingLetterChangedListener(this);
			
			
			return view;
		}
		@Override
		public void onResume() {
			super.onResume();
			Log.i("MenuFragment", "devuser --- menu onResume");
		}
		/**
		 * Loads the first category with a toast after a 700 ms delay. The Handler binds to the
		 * calling thread's looper, so this must be called from a thread that has one, such as the
		 * main thread.
		 */
		public  void  fristGetData() {
			Handler handler = new Handler();  
			handler.postDelayed(new Runnable() {  
	
			public void run() {  
				getInfoRequest(true, FLAG_DICHAN);
			}  
			}, 700);
		}
        /**
         * Records type and isToast in fields before building the request, since getInfoApp's
         * constructor and callbacks read them. The host is host_normal when
         * LoginActivity.addressStyle is normal and host_test otherwise, and the URL carries the
         * account name and the category as ctype.
         */
        private void getInfoRequest(boolean isToast, String type) {
        	String host;
        	this.type = type;
            toastFlag = isToast;
    		if(LoginActivity.addressStyle.equals("normal")){
    			host = DataCenter.getInstance().host_normal;
    		}else {
    			host = DataCenter.getInstance().host_test;
    		}   
    		String url = "http://" + host +":"+DataCenter.getInstance().port+
    			    "/VMTService.ashx?Method=getCompany&username="+
    				 DataCenter.getInstance().SAMAccountName+"&ctype="+type;
    		HttpClientConnection appCon = new HttpClientConnection();
    		appCon.get(url);
            
    		// The request runs on a new thread through HttpApplication; getActivity() is captured
    		// now, while the fragment is attached.
    		getInfoApp app = new getInfoApp(getActivity(), appCon);
    		new Thread(app).start();
        }
		/**
		 * receiveData hands the raw response text to the parser for the current type, and
		 * updateView rebuilds this fragment's lists from the struct singleton of that type.
		 */
		private class getInfoApp extends HttpApplication {
			public getInfoApp(Context context, HttpClientConnection appCon) {
				super(context, appCon, toastFlag, R.string.loading);
			}

			@Override
			public void updateView(Context context) {
				 // All four lists are cleared first, so a response whose Flag is not S leaves them
				 // empty while the previous main adapter stays in place.
				 searchList.clear();
				 companyList.clear();
				 pyList.clear();
				 pyIndexList.clear();
				 if(type.equals(FLAG_DICHAN)){
					 if (DiChanStruct.getInstance().Flag.equals("S")) {
						 
						 listAdapter = new MenuListAdapter(DiChanStruct.getInstance().companyList,DiChanStruct.getInstance().pyList, 
							            getActivity(),menuCallBackListener,pre_city_name_text);
						 menu_city_list.setAdapter(listAdapter);
						    // Flattens the groups in order. Groups [[A, B], [C]] give companyList
						    // and searchList A, B, C and pyIndexList 0, 1, 2, since each entry's
						    // index is its own position right after it is added.
						    for(int i=0;i<DiChanStruct.getInstance().companyList.size();i++)   
						    { 
						    	 for(int j=0;j<DiChanStruct.getInstance().companyList.get(i).size();j++){
						    		 companyList.add(DiChanStruct.getInstance().companyList.get(i).get(j).get("sname"));
						    		 searchList.add(DiChanStruct.getInstance().companyList.get(i).get(j).get("sname"));
						    		 pyList.add(DiChanStruct.getInstance().companyList.get(i).get(j).get("organise_pinyin"));
						    		 pyIndexList.add(companyList.size() - 1);
						    	 }   	 
										    
						     }  
						    	
					 }
				 }else  {
					 // Same rebuild as above, from the WuYe struct; here a null Flag is handled
					 // like a failed response.
					 if (WuYeStruct.getInstance().Flag != null && WuYeStruct.getInstance().Flag.equals("S")) {
						 listAdapter = new MenuListAdapter(WuYeStruct.getInstance().companyList,WuYeStruct.getInstance().pyList, 
							            getActivity(),menuCallBackListener,pre_city_name_text);
						 menu_city_list.setAdapter(listAdapter);
						    for(int i=0;i<WuYeStruct.getInstance().companyList.size();i++){ 
						    	 for(int j=0;j<WuYeStruct.getInstance().companyList.get(i).size();j++){
						    		 companyList.add(WuYeStruct.getInstance().companyList.get(i).get(j).get("sname"));
						    		 searchList.add(WuYeStruct.getInstance().companyList.get(i).get(j).get("sname"));
						    		 pyList.add(WuYeStruct.getInstance().companyList.get(i).get(j).get("organise_pinyin"));
						    		 pyIndexList.add(companyList.size() - 1);
						    	 }
						     }   
					 }
				 }
			}
	    	 @Override
				public void receiveData(String data) throws Exception {
	    		 if(type.equals(FLAG_DICHAN)){
	     			DiChanParse mParse = new DiChanParse(data);
	     			mParse.getData();
	     		} else {
	     			WuYeParse mParse = new WuYeParse(data);
	     			mParse.getData();
	     		}
			 }
	}
		/**
		 * The checked button gets black text and the other one white, then the list is reloaded
		 * for that category with a toast.
		 */
		private RadioGroup.OnCheckedChangeListener checkChangeListener = new RadioGroup.OnCheckedChangeListener() {
	              public void onCheckedChanged(RadioGroup group, int checkedId) {  
			
	                switch (checkedId) {  
	                case R.id.city_select_radio_btn0: 
	                	
	                	city_select_radio_btn0.setTextColor(Color.BLACK);
	                	city_select_radio_btn1.setTextColor(Color.WHITE);
	                	getInfoRequest(true, FLAG_DICHAN);    			
	                    break;  
	                case R.id.city_select_radio_btn1: 
	                		city_select_radio_btn0.setTextColor(Color.WHITE);
		                	city_select_radio_btn1.setTextColor(Color.BLACK);
	                		 getInfoRequest(true, FLAG_WUYE);
	                    break; 
	                	               default:  
	                    break;  
	                }  
			   } 
		 }; 
		 /**
		  * arg2 is a position in searchList, and pyIndexList maps it back to the companyList index
		  * so the pinyin taken from pyList matches the name. With companyList [A, B, C] and search
		  * text matching only C, position 0 gives name C and pyList index 2. The choice goes to
		  * DataCenter and to preferences, and commit writes synchronously before the host is
		  * notified.
		  */
		 private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					pre_city_name_text.setText(getActivity().getString(R.string.pre_city_name)+searchList.get(arg2));
					DataCenter.getInstance().cityName = searchList.get(arg2);
					DataCenter.getInstance().orgPy = pyList.get(pyIndexList.get(arg2));
					SharedPreferences userInfo = getActivity().getSharedPreferences(DataCenter.getInstance().PREFERENCEDATA, Context.MODE_PRIVATE);
					SharedPreferences.Editor  userInfoEdit = userInfo.edit();
					userInfoEdit.putString("orgPy", pyList.get(pyIndexList.get(arg2)));
					userInfoEdit.putString("Company", searchList.get(arg2));
					userInfoEdit.commit();
					menuCallBackListener.onMenuListener();
			  }   
		};
		/**
		 * While the search box has focus, only the search list is visible. Each new ArrayAdapter
		 * wraps the searchList object itself, so the watcher's in-place edits appear through
		 * notifyDataSetChanged; searchAdapter stays null until the first focus.
		 */
		private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if (v.equals(menu_search_edit)) {
					if (hasFocus) {
						Log.v("MenuFragment", "devuser --- menu_search_edit focused true");
						cancel_search_btn.setVisibility(View.VISIBLE);
		            
		                searchAdapter = new ArrayAdapter<String>(getActivity(), R.layout.menu_search_list_item,
		                		searchList);
		                menu_city_search_list.setAdapter(searchAdapter);
		                
		                menu_city_list.setVisibility(View.GONE);
		                menu_city_search_list.setVisibility(View.VISIBLE);
		                mySideBar.setVisibility(View.GONE);
					} else {
						Log.v("MenuFragment", "devuser --- menu_search_edit focused false");
						 menu_city_list.setVisibility(View.VISIBLE);
						 menu_city_search_list.setVisibility(View.GONE);
						 mySideBar.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		 private View.OnClickListener clickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 // Moving focus to the cancel button takes it from the search box, which fires
					 // the focus listener's lost-focus path and restores the main list and side
					 // bar.
					 if (v.equals(cancel_search_btn)) {
						 cancel_search_btn.requestFocus();
						 menu_search_edit.clearFocus();
						 cancel_search_btn.setVisibility(View.GONE);
					 } else if (v.equals(menu_close_btn)) {
						menuCallBackListener.onMenuListener();
					} 
				}
			};
		
		/**
		 * Each edit rebuilds the search results in two halves: beforeTextChanged clears searchList
		 * and pyIndexList, then afterTextChanged appends every companyList name containing the
		 * whole current text, together with its index.
		 */
		public class SearchTextWatcher implements TextWatcher {   
		    public SearchTextWatcher() {   
		       
		    }   
		    @Override   
		    public void afterTextChanged(Editable s) {   
		    	Log.v("MenuFragment", "devuser --- menu_search_edit after changed");
		    	   // Matching is a case-sensitive substring test on the names, not on the pinyin.
		    	   for (int i = 0; i < companyList.size(); i++) {
		    		   if (companyList.get(i).contains(menu_search_edit.getText().toString())) {
		    			   searchList.add(companyList.get(i));
		    			   pyIndexList.add(i);
		    		   }
		    	   }
		    	   if (searchAdapter != null) {
		    		   searchAdapter.notifyDataSetChanged();
		    	   }
		                
		    }   
		    @Override   
		    public void beforeTextChanged(CharSequence s, int start, int count,   
		            int after) {
		    	searchList.clear();
		    	pyIndexList.clear();
		    }   
		    @Override   
		    public void onTextChanged(CharSequence s, int start, int before,   
		            int count) {   
		      
		    }   
		} 
		/**
		 * Handler bound to the looper of the thread that creates the fragment; it is used only to
		 * hide the letter bubble.
		 */
		private Handler mHandler = new Handler();
		@Override
		public void onTouchingLetterChanged(String s) {
			letter_tv.setText(s);
			letter_tv.setVisibility(View.VISIBLE);
			mHandler.removeCallbacks(letterThread);
			mHandler.postDelayed(letterThread,1000);
			if (s.equals("#")) {
				if (type.equals(FLAG_DICHAN)) {
					menu_city_list.setSelection(0);
				} else {
					menu_city_list.setSelection(0);
				}
	  		} else {
	  			// A result of -1 leaves the list where it is.
	  			if(alphaIndexer(s) >= 0){
					int position = alphaIndexer(s);
					menu_city_list.setSelection(position);
				}
	  		}
		}
		private Runnable letterThread = new Runnable(){
		      public void run(){
		    	letter_tv.setVisibility(View.GONE);
		      }
		};

		/**
		 * Returns the first index whose pinyin starts with s, skipping null entries, or -1 when
		 * none match.
		 */
		public int alphaIndexer(String s){
			int position = -1;
			// The pinyin list comes from the struct of the current type, but both types use
			// DiChanStruct's PY key. For example, entries with pinyin beijing, null and shanghai
			// return 2 for the letter s, and the match is case-sensitive.
			ArrayList<HashMap<String,String>> shownPyList = type.equals(FLAG_DICHAN) ? DiChanStruct.getInstance().pyList : WuYeStruct.getInstance().pyList;
		        for (int i = 0; i < shownPyList.size(); i++) {
		        	HashMap<String,String> temp = shownPyList.get(i);
		        	if(temp != null){
		        		String py = temp.get(DiChanStruct.getInstance().PY);
			        if (py.startsWith(s)) {
			            return i;
			        	}
		        	}
		        }
		    return position;
		}
	    /**
	     * Implemented by the host activity, as onAttach enforces.
	     */
	    public interface  OnMenuCallBackListener{
	       /*activity用来处理的接口回调*/
	    	public void onMenuListener();
	    }
	    
}

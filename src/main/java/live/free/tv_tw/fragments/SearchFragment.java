/*
 * Provides the search screen over the host's channels and dramas. It copies the host MainPage's
 * channel and drama sections, offers tag and category suggestions built from them, and filters
 * them locally when a search is submitted. One ListView switches between two modes:
 * showSuggestions attaches the SuggestionAdapter and its click listener on a dark background,
 * while showResults removes duplicate channels from resultItems, puts a titled divider on top and
 * attaches the VectorAdapter on white. A keyboard search accepts "tag:", "category:" or plain
 * text, while tapping a suggestion handles only the first two. Plain-text searches also enable a
 * footer button that appends remote result pages, tracked by searchQuery and nextPage, to the same
 * resultItems list the adapter shows.
 */
package live.free.tv_tw.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.adapters.SuggestionAdapter;
import live.free.tv_tw.adapters.VectorAdapter;
import live.free.tv_tw.utils.Analytics;
import live.free.tv_tw.utils.ApiClient;
import live.free.tv_tw.utils.AppUtils;
import live.free.tv_tw.classes.Channel;
import live.free.tv_tw.classes.JsonResponseHandler;
import live.free.tv_tw.classes.Sticker;
import live.free.tv_tw.classes.items.DividerItem;
import live.free.tv_tw.classes.items.EdgeMarginItem;
import live.free.tv_tw.classes.items.EmptyItem;
import live.free.tv_tw.classes.items.ListItem;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    // 1. data
    Context activity;

    @BindView(R.id.root_rl) RelativeLayout mRootRelativeLayout;
    @BindView(R.id.back_iv)  ImageView mBackImageView;
    @BindView(R.id.search_et) EditText mSearchEditText;
    @BindView(R.id.search_cancel_iv) ImageView mSearchCancelImageView;
    @BindView(R.id.list_lv) ListView mListView;
    private RelativeLayout loadMoreLayout;
    private RelativeLayout searchFooterLayout;
    private ProgressBar loadMoreProgressBar;
    private ImageView loadMoreImageView;

    // 2. adapter & items
    private SuggestionAdapter suggestionAdapter;
    VectorAdapter vectorAdapter;

    /**
     * Local search data: the channel and drama sections copied in onCreate, before any view
     * exists. Suggestions and every local search read it, and no shown code changes it afterwards.
     */
    private List<ListItem> channelItems = new ArrayList<ListItem>();
    /**
     * Rows shown in result mode. The VectorAdapter receives this same list, each local search
     * clears it, and load-more appends to it.
     */
    List<ListItem> resultItems = new ArrayList<ListItem>();
    /**
     * Stickers behind the suggestion list; suggestionClickListener indexes it by the tapped
     * position, so it must stay in step with what SuggestionAdapter shows.
     */
    private List<Sticker> suggestionItems = new ArrayList<Sticker>();

    // 3. others
    private String searchQuery;
    /**
     * Zero-based page the next load-more request asks for. A plain-text search resets it to 0, and
     * it advances only after a page returns items.
     */
    int nextPage;
    /**
     * True while results are shown; the back button uses it to choose between returning to
     * suggestions and popping the fragment.
     */
    public boolean inSearchMode = false;

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Clearing after super discards any text the framework restored into the field; the empty
        // text fires the watcher, which switches the list back to suggestions.
        mSearchEditText.setText("");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        channelItems = new ArrayList<ListItem>();

        // Needs the host's channelsFragment and dramasFragment sections to be filled before this
        // fragment is created. Channels are added first, so their matches come first in every
        // local search.
        channelItems.addAll(((MainPage) activity).channelsFragment.sections);
        channelItems.addAll(((MainPage) activity).dramasFragment.sections);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.bind(this, rootView);

        // create suggestion adapter

        suggestionItems = buildSuggestions(channelItems);
        // Suggestions are built from the onCreate copy each time the view is created.
        suggestionAdapter = new SuggestionAdapter(activity, suggestionItems);

        // create search result adapter
        vectorAdapter = new VectorAdapter(activity, resultItems);

        // create search list view footer
        View searchListViewFooter = inflater.inflate(R.layout.listview_search_footer, null,false);

        searchListViewFooter.findViewById(R.id.coming_soon_rl).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                com.mixerboxlabs.commonlib.EventLogger.logEvent("page:open_coming_soon");
                AppUtils.showComingSoon(activity);
            }
        });

        searchListViewFooter.findViewById(R.id.google_search_rl).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> eventData = new HashMap<String, Object>();
                eventData.put("query", mSearchEditText.getText().toString());
                com.mixerboxlabs.commonlib.EventLogger.logEvent("action:search_on_google", eventData);

                String keyword = mSearchEditText.getText().toString();
                // The localized suffix is appended before encoding, so it travels in the same
                // query string as the typed text.
                keyword += activity.getString(R.string.search_on_google_keyword);

                String query;
                try {
                    // URLEncoder turns spaces into plus signs and escapes other characters as
                    // UTF-8 percent codes, so "cat tv" becomes "cat+tv".
                    query = URLEncoder.encode(keyword, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    // The encoded query follows "#q=" in the URL. Any failure to start a viewer,
                    // such as no app handling the intent, is caught below and reported with a
                    // toast.
                    Uri uri = Uri.parse("http://www.google.com/#q=" + query);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch(Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(activity, activity.getString(R.string.try_again_later), Toast.LENGTH_SHORT);
                }
            }
        });

        // The footer is added once and stays through every adapter swap; showSuggestions hides its
        // content instead of removing it.
        mListView.addFooterView(searchListViewFooter);

        searchFooterLayout = (RelativeLayout) searchListViewFooter.findViewById(R.id.listview_search_footer_rl);
        loadMoreLayout = (RelativeLayout) searchListViewFooter.findViewById(R.id.load_more_rl);
        loadMoreProgressBar = (ProgressBar) searchListViewFooter.findViewById(R.id.load_more_pb);
        loadMoreImageView = (ImageView) searchListViewFooter.findViewById(R.id.load_more_iv);
        loadMoreImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page is captured now so the callback advances from the page actually
                // requested. nextPage changes only on a non-empty success, so after a failure the
                // same page is requested again.
                final int page = nextPage;
                // Loading state: the button is hidden and the spinner shown.
                setLoadMoreVisibility(true, true);
                ApiClient.get(ApiClient.getApiHost(activity), ApiClient.buildSearchPath(searchQuery, page), new JsonResponseHandler(activity){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        if (responseBody != null){
                            try{
                                String response = new String(responseBody);
                                JSONObject obj = new JSONObject(response);
                                List<ListItem> moreItems = new ArrayList<ListItem>();
                                JSONObject searchVideoJsonObj = obj.getJSONObject("searchVideo");
                                JSONArray items = searchVideoJsonObj.getJSONArray("items");
                                // An empty page means there are no more results, so the load-more
                                // row is removed until the next plain-text search.
                                if( items.length() == 0 ){
                                    setLoadMoreVisibility(false, false);
                                }else{
                                    String channelName = activity.getString(R.string.channel_list_name_search_result);
                                    // Converts the returned items into rows in moreItems, labelled
                                    // with the localized search-result channel name.
                                    AppUtils.addYoutubeItems(activity, "freetv_app_youtube_search", "", channelName, items, moreItems, null);
                                    nextPage = page + 1;
                                    // Appending keeps the title divider and earlier results on
                                    // top; these rows do not pass through the duplicate removal in
                                    // showResults.
                                    resultItems.addAll(moreItems);
                                    vectorAdapter.replaceItems(resultItems);
                                    setLoadMoreVisibility(true, false);
                                }

                            }catch(JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte responseBody[],
                                          Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        // Restores the button so the same page can be requested again.
                        setLoadMoreVisibility(true, false);
                        AppUtils.showToast(activity, activity.getString(R.string.try_again_later), Toast.LENGTH_SHORT);
                    }
                });

            }
        });

        mSearchEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty: it hides the clear button and returns to
                // suggestions, which also leaves any shown results.
                if( s.toString().trim().length() != 0) {
                    mSearchCancelImageView.setVisibility(View.VISIBLE);
                } else {
                    mSearchCancelImageView.setVisibility(View.GONE);
                    showSuggestions();
                }
                }
        });

        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search. Every path returns false, so
                // the event is never reported as consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String queryText = mSearchEditText.getText().toString().trim();
                    if( queryText.length() == 0 ){
                        return false;
                    }else {
                        // The prefixes are matched case-sensitively and before any lowercasing, so
                        // "Tag:news" falls through to a plain-text search for the whole string.
                        if (queryText.startsWith("tag:")) {
                            String query = queryText.replaceFirst("tag:", "").trim();
                            // A bare "tag:" runs no search, but focus is still cleared and the
                            // text logged below.
                            if( !query.equals("") ) {
                                resultItems.clear();

                                String tagText = query.toLowerCase();
                                // Localized sticker labels, as shown in suggestions, are mapped
                                // back to the raw tag texts stored in the data. Other queries
                                // compare lowercased, so "tag:Sports" matches the tag text
                                // "SPORTS".
                                if (query.equals(activity.getString(R.string.channel_sticker_live))) {
                                    tagText = "live";
                                } else if (query.equals(activity.getString(R.string.channel_sticker_coming))) {
                                    tagText = "coming";
                                } else if (query.equals(activity.getString(R.string.channel_sticker_new))) {
                                    tagText = "new";
                                }
                                for (int itemIdx = 0; itemIdx < channelItems.size(); itemIdx++) {
                                    try {
                                        // find all tag == text

                                        JSONObject json = channelItems.get(itemIdx).getJson();
                                        String itemType = json.optString("type");
                                        // Carousels are searched item by item and other list-item
                                        // types as a whole; dividers and other types are skipped.
                                        if (itemType.equals("carousel")) {
                                            JSONArray items = json.getJSONArray("items");
                                            for (int idx = 0; idx < items.length(); idx++) {
                                                JSONObject subJson = items.getJSONObject(idx);
                                                addIfTagMatches(tagText, subJson);
                                            }
                                        } else if (AppUtils.isListItemType(itemType) ) {
                                            addIfTagMatches(tagText, channelItems.get(itemIdx).getJson());
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // An EmptyItem gives the user a message under the title divider
                                // when nothing matched.
                                if (resultItems.size() == 0) {
                                    resultItems.add(new EmptyItem(activity.getString(R.string.search_empty_message)));
                                }

                                // Tag results are local only, so the load-more row is hidden.
                                setLoadMoreVisibility(false, false);
                                showResults("tag:" + query);
                            }

                        } else if (queryText.startsWith("category:")) {
                            String query = queryText.replaceFirst("category:", "").trim();
                            if( !query.equals("") ) {
                                resultItems.clear();

                                String categoryTitle = query.toLowerCase();

                                // Copies the section that starts at the first divider whose title
                                // matches case-insensitively and stops at the next divider. For
                                // the rows divider "News", A, carousel[B, C], divider "Sports", D,
                                // the query "category:news" yields A, B, C.
                                boolean startCopy = false;
                                for (int itemIdx = 0; itemIdx < channelItems.size(); itemIdx++) {
                                    JSONObject json = channelItems.get(itemIdx).getJson();
                                    String itemType = json.optString("type");

                                    // This check runs before the title match, so the matching
                                    // divider turns copying on without ending it. Only the first
                                    // matching section is used.
                                    if( itemType.equals("divider") && startCopy == true ){
                                        break;
                                    }

                                    if( itemType.equals("divider") && json.optString("title").toLowerCase().equals(categoryTitle) ){
                                        startCopy = true;
                                    }

                                    if (startCopy) {
                                        try {
                                            if (itemType.equals("carousel")) {
                                                JSONArray items = json.getJSONArray("items");
                                                for (int idx = 0; idx < items.length(); idx++) {
                                                    JSONObject subJson = items.getJSONObject(idx);
                                                    AppUtils.addItemToList(activity, subJson, resultItems);
                                                }
                                            } else if (AppUtils.isListItemType(itemType) ) {
                                                AppUtils.addItemToList(activity, channelItems.get(itemIdx).getJson(), resultItems);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (resultItems.size() == 0) {
                                    resultItems.add(new EmptyItem(activity.getString(R.string.search_empty_message)));
                                }
                                setLoadMoreVisibility(false, false);
                                showResults("category:" + query);
                            }
                        }else {
                            if( !queryText.equals("") ) {
                                resultItems.clear();
                                // Plain text matches as a lowercase substring of mainTitle or
                                // subTitle, so "news" matches "Evening News".
                                String query = queryText.toLowerCase();
                                for (int itemIdx = 0; itemIdx < channelItems.size(); itemIdx++) {
                                    JSONObject channelItem = channelItems.get(itemIdx).getJson();
                                    String itemType = channelItem.optString("type");
                                    if (itemType.equals("carousel")) {
                                        try {
                                            JSONArray items = channelItem.getJSONArray("items");
                                            for (int idx = 0; idx < items.length(); idx++) {
                                                JSONObject subItem = items.getJSONObject(idx);
                                                addIfTitleMatches(query, subItem);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (AppUtils.isListItemType(itemType) ) {
                                        addIfTitleMatches(query, channelItem);
                                    }
                                }
                                if (resultItems.size() == 0) {
                                    resultItems.add(new EmptyItem(activity.getString(R.string.search_empty_message)));
                                }
                                // Only a text search offers "load more": remote pages of the same
                                // query, from the first.
                                searchQuery = queryText;
                                nextPage = 0;
                                setLoadMoreVisibility(true, false);
                                showResults(queryText);
                            }
                        }
                        // Runs for every non-empty submission, including a bare "tag:" or
                        // "category:" that produced no search.
                        mSearchEditText.clearFocus();
                        Analytics.logSearch(activity, queryText);

                    }
                }
                return false;
            }
        });
        mSearchEditText.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View view) {
                com.mixerboxlabs.commonlib.EventLogger.logEvent("action:search_channels");
            }
        });

        mSearchCancelImageView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides this button and returns to
                // suggestions.
                mSearchEditText.setText("");
            }
        });

        mBackImageView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // In result mode back returns to suggestions; otherwise MainPage removes this
                // fragment.
                if( inSearchMode ){
                    showSuggestions();
                }else{
                    ((MainPage)activity).popFragment();
                }
            }
        });

        // The view always opens in suggestion mode.
        showSuggestions();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard through the search field's window token.
        AppUtils.hideKeyboard(activity, mSearchEditText.getWindowToken());
    }

    private AdapterView.OnItemClickListener suggestionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // Relies on the sticker's string form carrying a "tag:" or "category:" prefix. Any other
        // text runs no search, yet it is still put in the field and logged.
        String queryText = suggestionItems.get(index).toString();

        // Same tag and category handling as the keyboard search. There is no plain-text branch
        // here, so searchQuery and nextPage are left unchanged.
        if (queryText.startsWith("tag:")) {
            String query = queryText.replaceFirst("tag:", "").trim();
            if( !query.equals("") ) {
                resultItems.clear();

                String tagText = query.toLowerCase();
                if (query.equals(activity.getString(R.string.channel_sticker_live))) {
                    tagText = "live";
                } else if (query.equals(activity.getString(R.string.channel_sticker_coming))) {
                    tagText = "coming";
                } else if (query.equals(activity.getString(R.string.channel_sticker_new))) {
                    tagText = "new";
                }
                for (int itemIdx = 0; itemIdx < channelItems.size(); itemIdx++) {
                    try {
                        // find all tag == text

                        JSONObject json = channelItems.get(itemIdx).getJson();
                        String itemType = json.optString("type");
                        if (itemType.equals("carousel")) {
                            JSONArray items = json.getJSONArray("items");
                            for (int idx = 0; idx < items.length(); idx++) {
                                JSONObject subJson = items.getJSONObject(idx);
                                addIfTagMatches(tagText, subJson);
                            }
                        } else if (AppUtils.isListItemType(itemType) ) {
                            addIfTagMatches(tagText, channelItems.get(itemIdx).getJson());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (resultItems.size() == 0) {
                    resultItems.add(new EmptyItem(activity.getString(R.string.search_empty_message)));
                }

                setLoadMoreVisibility(false, false);
                showResults("tag:" + query);
            }

        } else if (queryText.startsWith("category:")) {
            String query = queryText.replaceFirst("category:", "").trim();
            if( !query.equals("") ) {
                resultItems.clear();

                String categoryTitle = query.toLowerCase();

                boolean startCopy = false;
                for (int itemIdx = 0; itemIdx < channelItems.size(); itemIdx++) {
                    JSONObject json = channelItems.get(itemIdx).getJson();
                    String itemType = json.optString("type");

                    if( itemType.equals("divider") && startCopy == true ){
                        break;
                    }

                    if( itemType.equals("divider") && json.optString("title").toLowerCase().equals(categoryTitle) ){
                        startCopy = true;
                    }

                    if (startCopy) {
                        try {
                            if (itemType.equals("carousel")) {
                                JSONArray items = json.getJSONArray("items");
                                for (int idx = 0; idx < items.length(); idx++) {
                                    JSONObject subJson = items.getJSONObject(idx);
                                    AppUtils.addItemToList(activity, subJson, resultItems);
                                }
                            } else if (AppUtils.isListItemType(itemType) ) {
                                AppUtils.addItemToList(activity, channelItems.get(itemIdx).getJson(), resultItems);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (resultItems.size() == 0) {
                    resultItems.add(new EmptyItem(activity.getString(R.string.search_empty_message)));
                }
                setLoadMoreVisibility(false, false);
                showResults("category:" + query);
            }
        }

        // Set after the results are shown; the non-empty text only makes the clear button visible
        // and does not leave result mode.
        mSearchEditText.setText(queryText);
        mSearchEditText.clearFocus();
        Analytics.logSearch(activity, queryText);
        }
    };

    /**
     * Collects distinct tag stickers, in first-seen order, from carousel items and list items, and
     * distinct divider stickers from dividers. It returns the tags followed by the dividers.
     */
    private List<Sticker> buildSuggestions(List<ListItem> channelItems) {

        List<Sticker> resultList = new ArrayList<Sticker>();
        List<Sticker> tagItems = new ArrayList<Sticker>();
        ArrayList<Sticker> dividerItems = new ArrayList<Sticker>();

        for (int itemIdx = 0; itemIdx < channelItems.size(); itemIdx++) {
            try {
                JSONObject json = channelItems.get(itemIdx).getJson();
                String itemType = json.optString("type");
                if (itemType.equals("carousel")) {
                    JSONArray items = json.getJSONArray("items");
                    for (int idx = 0; idx < items.length(); idx++) {
                        JSONObject subItem = items.getJSONObject(idx);
                        if (subItem.has("tag")) {
                            addTagSticker(subItem, tagItems);
                        }
                    }
                } else if (AppUtils.isListItemType(itemType) ) {
                    if (json.has("tag")) {
                        addTagSticker(json, tagItems);
                    }
                } else if (itemType.equals("divider")) {
                    addDividerSticker(json, dividerItems);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Each of the three built-in tags that is present is moved to index 0 in turn, so they end
        // up live, coming, new, ahead of other tags; absent ones are not added. For example
        // [Sports, new, live] becomes [new, Sports, live], then [live, new, Sports].
        final Sticker tags[] = {
                new Sticker(Sticker.TYPE_TAG, activity.getString(R.string.channel_sticker_new), activity.getResources().getColor(R.color.sticker_yellow)),
                new Sticker(Sticker.TYPE_TAG, activity.getString(R.string.channel_sticker_coming), activity.getResources().getColor(R.color.sticker_green)),
                new Sticker(Sticker.TYPE_TAG, activity.getString(R.string.channel_sticker_live), activity.getResources().getColor(R.color.sticker_red)),
        };
        int i;
        for( i = 0 ; i < 3 ; i++ )
        {
            // sticker already exist
            if( tagItems.indexOf(tags[i]) != -1 )
            {
                // indexOf relies on Sticker.equals, and these stickers carry the same labels and
                // colors that addTagSticker gives the raw tags.
                tagItems.remove(tagItems.indexOf(tags[i]));
                tagItems.add(0,tags[i]);
            }
        }

        resultList.addAll(tagItems);
        resultList.addAll(dividerItems);
        return resultList;
    }

    /**
     * Turns an item's tag into a sticker. The raw texts live, coming and new get localized labels
     * and fixed colors. Other tags keep their text and use their own "color" if it is given and
     * readable, else 0.
     */
    private void addTagSticker(JSONObject channel, List<Sticker> tagItems) {
        try {
            String title;
            int color = 0;

            // A "tag" that is missing or is not an object throws and is caught below, so that item
            // adds no sticker.
            JSONObject tag = channel.getJSONObject("tag");
            title = tag.optString("text");
            // The raw comparison is exact and case-sensitive, so a tag text such as "Live" keeps
            // its own text and color.
            if(title.equals("live"))
            {
                title = activity.getString(R.string.channel_sticker_live);
                color = activity.getResources().getColor(R.color.sticker_red);
            }
            else if(title.equals("coming"))
            {
                title = activity.getString(R.string.channel_sticker_coming);
                color = activity.getResources().getColor(R.color.sticker_green);
            }
            else if(title.equals("new"))
            {
                title = activity.getString(R.string.channel_sticker_new);
                color = activity.getResources().getColor(R.color.sticker_yellow);
            }
            else if( tag.has("color") )
            {
                try {
                    color = Color.parseColor(tag.optString("color"));
                } catch (IllegalArgumentException e) {
                    // a colour that can't be read leaves 0
                }
            }
            Sticker tagItem = new Sticker(Sticker.TYPE_TAG, title, color);

            // A sticker equal to one already collected is dropped, so the first one seen is kept.
            boolean exist = false;
            for (int j = 0; j < tagItems.size(); j++) {
                if (tagItems.get(j).equals(tagItem)) {
                    exist = true;
                }
            }
            if (!exist) {
                tagItems.add(tagItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Divider titles become stickers with color 0. A missing title gives an empty title, and equal
     * stickers are added only once.
     */
    private static void addDividerSticker(JSONObject divider, List<Sticker> dividerItems) {
        Sticker dividerItem = new Sticker(Sticker.TYPE_DIVIDER, divider.optString("title"), 0);
        boolean exist = false;
        for (int j = 0; j < dividerItems.size(); j++) {
            if (dividerItems.get(j).equals(dividerItem)) {
                exist = true;
            }
        }
        if (!exist) {
            dividerItems.add(dividerItem);
        }
    }


    /**
     * Expects titleQuery already lowercased. The tag text is lowercased before an exact
     * comparison, and a missing text reads as "", which matches no non-empty query.
     */
    private void addIfTagMatches(String titleQuery, JSONObject item) {
        try {
            if (item != null && item.has("tag")
                && titleQuery.equals(item.getJSONObject("tag").optString("text").toLowerCase())) {
                    AppUtils.addItemToList(activity, item, resultItems);
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing title reads as "" and cannot contain a non-empty query; a match in either title is
     * enough.
     */
    private void addIfTitleMatches(String query, JSONObject subItem) {
        if( subItem != null ) {
            String mainTitle = subItem.optString("mainTitle").toLowerCase();
            String subTitle = subItem.optString("subTitle").toLowerCase();
            if( mainTitle.contains(query) || subTitle.contains(query) )
            {
                AppUtils.addItemToList(activity, subItem, resultItems);
            }
        }
    }

    private void showResults(String queryText) {
        AppUtils.hideKeyboard(activity, mSearchEditText.getWindowToken());
        inSearchMode = true;
        // Reveals the footer content that suggestion mode hides.
        searchFooterLayout.setVisibility(View.VISIBLE);


        // for each item in resultItems:
        //   create channel item
        //   for every later item
        //     if other channel key == this item key
        //       remove the other item
        for (int i = 0; i < resultItems.size() - 1; i++) {
            // Keeps the first row for each channel key and removes later rows with the same key;
            // for example, keys k1, k2, k1 leave k1, k2. The bound is re-read on each pass as rows
            // are removed, and j steps back so the shifted row is checked.
            if( AppUtils.isListItemType(resultItems.get(i).getJson().optString("type")) ) {
                Channel currChannel = new Channel(resultItems.get(i).getJson());
                for (int j = i + 1; j < resultItems.size(); j++) {
                    Channel otherChannel = new Channel(resultItems.get(j).getJson());
                    if (currChannel.key.equals(otherChannel.key)) {
                        resultItems.remove(j);
                        j--;
                    }
                }
            }
        }

        // show the search result title as a divider item
        try {
            JSONObject json = new JSONObject();
            json.put("type", "divider");
            json.put("title", activity.getString(R.string.search_result) + " - " + queryText);
            json.put("dividerEnable", false);
            // Both rows are inserted at index 0, so the final order is EdgeMarginItem, then the
            // titled divider, then the results. The title reads as the search_result text followed
            // by " - " and the query, for example " - tag:live" after it.
            resultItems.add(0, new DividerItem(activity, json));
            resultItems.add(0, new EdgeMarginItem());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mRootRelativeLayout.setBackgroundResource(R.color.white);
        vectorAdapter.replaceItems(resultItems);

        mListView.setAdapter(vectorAdapter);
        // Removes the suggestion listener, which would otherwise index suggestionItems with a
        // position in the result list.
        mListView.setOnItemClickListener(null);
    }

    public final void showSuggestions() {
        inSearchMode = false;
        searchFooterLayout.setVisibility(View.GONE);
        // Clearing non-empty text fires the watcher, which calls this method once more; that
        // nested call finds the text empty and stops.
        if( !mSearchEditText.getText().toString().equals("") ) {
            mSearchEditText.setText("");

        }
        mRootRelativeLayout.setBackgroundResource(R.color.freetv_dark);
        mListView.setAdapter(suggestionAdapter);
        mListView.setOnItemClickListener(suggestionClickListener);
    }

    /**
     * Footer has three states: hidden, idle (button shown) and loading (spinner shown). INVISIBLE
     * keeps both views' space, so the row keeps its size between idle and loading.
     */
    private void setLoadMoreVisibility(boolean isVisible, boolean isLoading) {
        if( !isVisible ) {
            loadMoreLayout.setVisibility(View.GONE);
        } else {
            loadMoreLayout.setVisibility(View.VISIBLE);
            if( isLoading ){
                loadMoreImageView.setVisibility(View.INVISIBLE);
                loadMoreProgressBar.setVisibility(View.VISIBLE);
            }else{
                loadMoreImageView.setVisibility(View.VISIBLE);
                loadMoreProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }
}

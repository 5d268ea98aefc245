/*
 * Shows three server-backed person lists (liked, not liked, matches) as tabs, with one list,
 * adapter, page counter and loading flags per tab. onCreateView wires every view and starts the
 * first fetch: the liked list by default, or the matches tab when the static showMatchTab flag was
 * set beforehand. Each fetch calls RestClient.getShortList on a worker thread and hands the JSON
 * to the UI thread, which appends Person rows and toggles the empty-state prompt. Tapping a liked
 * or matched row opens a rate overlay whose rating is posted through rateProfile; tapping a
 * not-liked row opens the profile screen instead.
 */
package com.alverio.meyou.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.meyou.ConversationActivity;
import com.alverio.meyou.MainActivity;
import com.alverio.meyou.ProfileActivity;
import com.alverio.meyou.R;
import com.alverio.meyou.UpgradeActivity;
import com.alverio.meyou.adapters.PersonAdapter;
import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.utils.AnimationsClass;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.Person;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortlistFragment extends Fragment implements View.OnClickListener {

  /**
   * Backing list for likedPersonAdapter; the adapter reads this same instance, so rows appear only
   * after notifyDataSetChanged. It is only mutated inside runOnUiThread callbacks.
   */
  ArrayList<Person> likedPersonArrayList;
  ArrayList <Person>noLikedPersonArrayList;
  ListView likedShortListLv, nolikedShortListLv,matchesShortListLv;

  PersonAdapter likedPersonAdapter, noLikedPersonAdapter,matchesPersonAdapter;

  View shortListView;

  ImageView noshortlist;

  /**
   * Set by onClick to the selected tab: liked "0", not liked "2", matches "1".
   */
  String mode = "0";

  // Check this variable for jump on match list
  public static boolean showMatchTab = false ;
  /**
   * Backing list for matchesPersonAdapter, filled by getMatchesShortList.
   */
  ArrayList<Person> matchesPersonArrayList;

  Button btnLiked;
  Button btnMatches;
  Button btnNotLiked;
  Button btnStartSwipe;

  /**
   * One dialog shared by all three loaders; each shows it before starting its thread and hides it
   * in its UI callback.
   */
  LoadingDialog loadingDialog;
  Utility utils;

  View rateLayout;

  /**
   * Page size sent to the server as the string "15"; a page shorter than this marks that list as
   * exhausted.
   */
  final int PAGE_LIMIT = 15;

  /**
   * Each loading flag is set just before its thread starts and cleared at the end of its UI
   * callback.
   */
  boolean isLikedListLoading = false ,isLikedDataAvailable =true;
  boolean isNoLikedListLoading = false,isNoLikedDataAvailable = true;
  boolean isMatchesListLoading =false,isMatchesDataAvailable = true;

  /**
   * Pages start at 1 and advance only after a full page: 15 items on page 1 moves likedPageNo to
   * 2, while 9 items leaves it at 1 and sets isLikedDataAvailable to false.
   */
  int likedPageNo = 1, noLikedPageNo = 1,matchesPageNo =1;

  /**
   * Cleared the first time the not-liked or matches tab button is handled.
   */
  boolean isNoLikeFirstLoad = true ,isMatchFirstLoad = true;

  /**
   * Builds the tab UI, creates one adapter per list, starts the initial fetch and registers the
   * row, menu and search handlers.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflated with a null parent, so layout_ attributes on the layout's root element are not
    // applied.
    shortListView = inflater.inflate(R.layout.activity_shortlist_fragment,
        null);

    // Registering even a null click listener makes the view clickable, so touches on the root are
    // consumed and do not reach whatever lies beneath the fragment.
    shortListView.setOnClickListener(null);

    rateLayout = shortListView.findViewById(R.id.list_rate_layout);
    // Same for the overlay: it swallows taps so rows under it cannot be tapped while it is up.
    rateLayout.setOnClickListener(null);

    utils=new Utility(getActivity());
    // The dialog is attached to the fragment's own root layout.
    loadingDialog=new LoadingDialog(getActivity(), (RelativeLayout)shortListView.findViewById(R.id.shortlist_root_layout));
    btnLiked= (Button) shortListView.findViewById(R.id.btn_liked);
    btnLiked.setOnClickListener(this);
    btnMatches= (Button) shortListView.findViewById(R.id.btn_matches);
    btnMatches.setOnClickListener(this);
    btnNotLiked= (Button)shortListView.findViewById(R.id.btn_not_liked);
    btnNotLiked.setOnClickListener(this);
    btnStartSwipe= (Button) shortListView.findViewById(R.id.btn_start_swiping);
    btnStartSwipe.setOnClickListener(this);
    noshortlist = (ImageView) shortListView.findViewById(R.id.img_no_rating);

    btnLiked.setTypeface(Utility.helvetica_bold);
    btnMatches.setTypeface(Utility.helvetica_bold);
    btnNotLiked.setTypeface(Utility.helvetica_bold);
    btnStartSwipe.setTypeface(Utility.helvetica_bold);

    /**LIKED LOGIC START**/
    likedShortListLv = (ListView) shortListView
        .findViewById(R.id.list_shortlist);

    likedPersonArrayList = new ArrayList<>();

    // The liked adapter is the only one that receives this fragment as a third argument.
    likedPersonAdapter = new PersonAdapter(getActivity(),likedPersonArrayList, this);
    likedShortListLv.setAdapter(likedPersonAdapter);

    /**MATCHES LOGIC START**/

    matchesPersonArrayList = new ArrayList<>();

    matchesShortListLv = (ListView) shortListView.findViewById(R.id.list_matched_shortlist);
    matchesPersonAdapter = new PersonAdapter(getActivity(), matchesPersonArrayList);
    matchesShortListLv.setAdapter(matchesPersonAdapter);

    /**NO LIKED LOGIC START**/

    noLikedPersonArrayList=new ArrayList<Person>();

    nolikedShortListLv = (ListView) shortListView.findViewById(R.id.list_noliked_shortlist);
    noLikedPersonAdapter = new PersonAdapter(getActivity(), noLikedPersonArrayList);
    nolikedShortListLv.setAdapter(noLikedPersonAdapter);

    // The static flag is cleared before performClick so later view creations default to the liked
    // tab again. performClick runs onClick for btn_matches, which fetches matches; the liked list
    // then stays unloaded until its tab is chosen.
    if(!showMatchTab) {
      getLikedShortList(likedPageNo + "");
    }else {
      showMatchTab = false;
      btnMatches.performClick();
    }

    likedShortListLv.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView absListView, int i) {
      }

      @Override
      public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

      }
    });

    nolikedShortListLv.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView absListView, int i) {

      }

      @Override
      public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      }
    });

    matchesShortListLv.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {

      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

      }
    });

    likedShortListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View v,
          int position, long arg3) {

        // position indexes the backing list directly, as the list has no header rows.
        showRateLayout(likedPersonArrayList.get(position), likedPersonAdapter);

      }
    });

    nolikedShortListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View v,
                              int position, long arg3) {

        // The row's tag supplies the userId as its string form; rows without a tag do nothing.
        if(v.getTag()==null){
          return;
        }

          // Opens the profile screen directly instead of the rate overlay used by the other two
          // lists.
          getActivity().startActivity(new Intent(getActivity(), ProfileActivity.class).putExtra("userId", v.getTag().toString()));
          getActivity().overridePendingTransition(
                  R.anim.slide_in_from_bottom, R.anim.hold);
      }
    });

    matchesShortListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showRateLayout(matchesPersonArrayList.get(position), matchesPersonAdapter);
      }
    });

    (shortListView.findViewById(R.id.flick_menu_iv)).setOnClickListener(
            new View.OnClickListener() {

              @Override
              public void onClick(View arg0) {
                ((MainActivity) getActivity()).slidingMenu.toggle();
              }
            });
    (shortListView.findViewById(R.id.flick_search_iv)).setOnClickListener(
            new View.OnClickListener() {

              @Override
              public void onClick(View arg0) {
                // Records a "Press" hit for the search icon, then asks MainActivity for fragment
                // 5, the same target as btn_start_swiping.
                utils.generateHit("Press","TopBarFlickSearchIcon");
                ((MainActivity) getActivity()).loadFragment(5);
              }
            });

    return shortListView;
  }

  /**
   * Fetches one liked page (request code "0") for pageno and appends it to likedPersonArrayList.
   * Nothing happens when RestClient reports no network.
   */
  private void getLikedShortList(final String pageno) {
    Thread thread = new Thread(new Runnable() {

      public void run() {
        // Blocking network call, which is why this runs on a separate thread.
        String response = new RestClient(getActivity()).getShortList(pageno,PAGE_LIMIT+"", "0");
        // If the fragment was detached while the request was running, the result is dropped.
        if(getActivity() == null) {return;}
        getActivity().runOnUiThread(new Runnable() {

          @Override
          public void run() {
            // A null response skips parsing, but the empty-state check, flag reset and dialog
            // hiding below still run.
            if (response != null) {
              try {
                JSONObject jsonObject = new JSONObject(response);
                // getInt throws when StatusCode is absent; the catch below handles it.
                int statusCode = jsonObject.getInt("StatusCode");

                if (statusCode == Utility.STATUS_SUCCESS) {
                  if (jsonObject.get("Data") != null) {
                    // Data must be a JSON object; anything else throws into the catch.
                    JSONObject profileDataJObj = jsonObject.getJSONObject("Data");
                    if(profileDataJObj.has("Value")) {

                      JSONArray valueJsonArray = profileDataJObj.getJSONArray("Value");

                      // The start-swiping prompt appears for an empty first page; a later empty
                      // page leaves the rows already shown in place.
                      if(valueJsonArray.length() <= 0 && pageno.equals("1")) {
                        btnStartSwipe.setVisibility(View.VISIBLE);
                        noshortlist.setVisibility(View.VISIBLE);
                        isMatchesDataAvailable = false;
                      }

                      // A short page means no more data; a full page advances the page for the
                      // next request.
                      if(valueJsonArray.length() < PAGE_LIMIT) {
                        isLikedDataAvailable = false;
                      }else {
                        likedPageNo ++;
                      }

                      // Every item must carry all keys read here. A missing key throws, and the
                      // catch below drops the rest of the page. Items added before the throw stay
                      // in the list. An empty Pictures array leaves the picture null.
                      for (int i = 0; i < valueJsonArray.length(); i++) {
                        JSONObject itemJObj = valueJsonArray.getJSONObject(i);

                        Person person = new Person();
                        person.personId = itemJObj.get("UserId").toString();
                        person.personName = itemJObj.get("UserName").toString();
                        person.personAge = itemJObj.get("Age").toString();
                        person.personReligion = itemJObj.get("ReligionDesc").toString();
                        person.personIdCheck = itemJObj.get("IdCheck").toString();
                        person.personRating = itemJObj.get("Rating").toString();
                        // Position within this page, not within the whole list: the first item of
                        // page 2 also gets 0.
                        person.index = i;
                        // Pictures must be a JSON array or the cast throws; only its first entry
                        // is used.
                        JSONObject picture = ((JSONArray) itemJObj.get("Pictures")).optJSONObject(0);
                        person.personProfilePicURL = picture == null ? null : picture.get("Value").toString();

                        likedPersonArrayList.add(person);
                        // Notified once per appended item, so rows appear as they are parsed.
                        likedPersonAdapter.notifyDataSetChanged();
                      }
                    }
                  }
                } else{
                  // A non-success code shows an error dialog for that code and leaves the list
                  // unchanged.
                  utils.showErrorDialog(statusCode);
                }

              } catch (Exception e) {
                // Parse errors are only logged; the UI steps after this block still run.
                e.printStackTrace();
              }
            }

            // Covers every path that leaves the list empty, including a null response, an error
            // code or a parse failure on the first item.
            if (likedPersonArrayList.isEmpty()) {
              btnStartSwipe.setVisibility(View.VISIBLE);
              noshortlist.setVisibility(View.VISIBLE);
            }
            isLikedListLoading = false;
            hideLoadingDialog();
          }
        });
      }

    });

    // When the check fails, no thread starts, no dialog shows and the loading flag stays
    // unchanged.
    if (RestClient.isNetworkAvailable(getActivity(), utils)) {
      isLikedListLoading = true;
      showLoadingDialog();
      thread.start();
    }
  }

  /**
   * Same flow as getLikedShortList but with request code "1", filling noLikedPersonArrayList. Here
   * the prompt shows on any empty page, not only page 1.
   */
  private void getNoLikedShortList(final String pageno) {

    Thread thread = new Thread(new Runnable() {

      public void run() {

        // Request code "1" for this list, while the mode field set by its tab button is "2".
        String response = new RestClient(getActivity()).getShortList(pageno,PAGE_LIMIT+"", "1");
        if (getActivity() == null) {return;}
        getActivity().runOnUiThread(new Runnable() {

          @Override
          public void run() {
            if (response != null) {
              try {
                JSONObject jsonObject = new JSONObject(response);
                int statusCode = jsonObject.getInt("StatusCode");

                if (statusCode == Utility.STATUS_SUCCESS) {
                  if (jsonObject.get("Data") != null) {
                    JSONObject profileDataJObj = jsonObject.getJSONObject("Data");
                    if(profileDataJObj.has("Value")) {

                      JSONArray valueJsonArray = profileDataJObj.getJSONArray("Value");

                      // Any empty page, not just the first, shows the prompt.
                      if (valueJsonArray.length() <= 0) {
                        btnStartSwipe.setVisibility(View.VISIBLE);
                        noshortlist.setVisibility(View.VISIBLE);
                        isMatchesDataAvailable = false;
                      }

                      // Same exhaustion rule as the liked list, using this list's own flag and
                      // counter.
                      if (valueJsonArray.length() < PAGE_LIMIT) {
                        isNoLikedDataAvailable = false;
                      } else {
                        noLikedPageNo++;
                      }

                      for(int i = 0; i < valueJsonArray.length(); i++){
                        JSONObject itemJObj = valueJsonArray.getJSONObject(i);

                        Person person = new Person();
                        person.personId = itemJObj.get("UserId").toString();
                        person.personName = itemJObj.get("UserName").toString();
                        person.personAge = itemJObj.get("Age").toString();
                        person.personReligion = itemJObj.get("ReligionDesc").toString();
                        person.personIdCheck = itemJObj.get("IdCheck").toString();
                        person.personRating = itemJObj.get("Rating").toString();
                        // Rows in this list carry showRatingBar false, unlike the other two lists.
                        person.showRatingBar = false;
                        person.index = i;
                        JSONObject picture = ((JSONArray) itemJObj.get("Pictures")).optJSONObject(0);
                        person.personProfilePicURL = picture == null ? null : picture.get("Value").toString();

                        noLikedPersonArrayList.add(person);
                        // As in the liked loader, a missing key throws and drops the remaining
                        // items while keeping those already added.
                        noLikedPersonAdapter.notifyDataSetChanged();

                      }
                    }
                  }
                } else{
                  utils.showErrorDialog(statusCode);
                }

              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            // Empty state after any outcome, as in the liked loader.
            if (noLikedPersonArrayList.isEmpty()) {
              btnStartSwipe.setVisibility(View.VISIBLE);
              noshortlist.setVisibility(View.VISIBLE);
            }

            isNoLikedListLoading = false;
            hideLoadingDialog();
          }
        });
      }

    });

    // Fetch only when a network is reported; the flag and dialog follow the same order as the
    // other loaders.
    if (RestClient.isNetworkAvailable(getActivity(), utils)) {
      isNoLikedListLoading = true;
      showLoadingDialog();
      thread.start();
    }
  }

  /**
   * Same flow for the matches tab with request code "2", filling matchesPersonArrayList.
   */
  private void getMatchesShortList(final String pageno) {
    Thread thread = new Thread(new Runnable() {

      public void run() {

        // Request code "2" here, while the matches tab sets mode to "1".
        String response = new RestClient(getActivity()).getShortList(pageno,PAGE_LIMIT+"", "2");
        if (getActivity() == null) {return;}
        getActivity().runOnUiThread(new Runnable() {

          @Override
          public void run() {
            if (response != null) {
              try {
                JSONObject jsonObject = new JSONObject(response);
                int statusCode = jsonObject.getInt("StatusCode");

                if (statusCode == Utility.STATUS_SUCCESS) {
                  if (jsonObject.get("Data") != null) {
                    JSONObject profileDataJObj = jsonObject.getJSONObject("Data");
                    if(profileDataJObj.has("Value")) {

                      JSONArray valueJsonArray = profileDataJObj.getJSONArray("Value");
                      if(valueJsonArray.length() <= 0) {
                        btnStartSwipe.setVisibility(View.VISIBLE);
                        noshortlist.setVisibility(View.VISIBLE);
                        isMatchesDataAvailable = false;
                      }

                      // Exhaustion rule, e.g. 15 items moves matchesPageNo from 1 to 2, while 14
                      // sets isMatchesDataAvailable false.
                      if(valueJsonArray.length() < PAGE_LIMIT) {
                        isMatchesDataAvailable = false;
                      }else {
                        matchesPageNo++;
                      }

                      for(int i = 0; i < valueJsonArray.length(); i++){
                        JSONObject itemJObj = valueJsonArray.getJSONObject(i);

                        Person person = new Person();
                        person.personId = itemJObj.get("UserId").toString();
                        person.personName = itemJObj.get("UserName").toString();
                        person.personAge = itemJObj.get("Age").toString();
                        person.personReligion = itemJObj.get("ReligionDesc").toString();
                        person.personIdCheck = itemJObj.get("IdCheck").toString();
                        person.personRating = itemJObj.get("Rating").toString();
                        person.index = i;
                        JSONObject picture = ((JSONArray) itemJObj.get("Pictures")).optJSONObject(0);
                        // With an empty Pictures array the URL stays null, and showRateLayout
                        // hands that null to ImageLoader.
                        person.personProfilePicURL = picture == null ? null : picture.get("Value").toString();

                        matchesPersonArrayList.add(person);
                        matchesPersonAdapter.notifyDataSetChanged();

                      }
                    }
                  }
                } else{
                  // Error dialog for a non-success code; the list is left as it was.
                  utils.showErrorDialog(statusCode);
                }

              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            // Shows the prompt whenever the matches list is still empty after the callback.
            if (matchesPersonArrayList.isEmpty()) {
              btnStartSwipe.setVisibility(View.VISIBLE);
              noshortlist.setVisibility(View.VISIBLE);
            }

            isMatchesListLoading = false;
            hideLoadingDialog();
          }
        });
      }
    });

    // No fetch without a network, so an empty matches tab stays empty until its button is pressed
    // again.
    if (RestClient.isNetworkAvailable(getActivity(), utils)) {
      isMatchesListLoading = true;
      showLoadingDialog();
      thread.start();
    }
  }

  /**
   * Thin wrappers so the loaders share the single loadingDialog.
   */
  private void showLoadingDialog() {
    loadingDialog.showLoadingDialog();
  }

  private void hideLoadingDialog() {
    loadingDialog.hideLoadingDialog();
  }

  /**
   * Handles the start-swiping button and the three tab buttons. Each tab hides the empty state,
   * highlights its button, fetches only when its list is empty and shows its own ListView. Loaded
   * lists are kept across tab switches and are not refreshed.
   */
  @Override
  public void onClick(View v) {
    switch(v.getId()){
      case R.id.btn_start_swiping:
        ((MainActivity) getActivity()).loadFragment(5);
        break;

      case R.id.btn_liked:
        utils.generateHit("Press","ShortlistLikedButton");
        mode = "0";
        // The empty state is hidden first; the loader shows it again if the list is still empty
        // after the fetch. A tab that already has rows skips the fetch, so the prompt stays
        // hidden.
        btnStartSwipe.setVisibility(View.GONE);
        noshortlist.setVisibility(View.GONE);

        btnLiked.setBackgroundResource(R.drawable.pink_button_bg);
        btnMatches.setBackgroundResource(R.drawable.light_grey_button_bg);
        btnNotLiked.setBackgroundResource(R.drawable.light_grey_button_bg);
        // The fetch is asynchronous, so the visibility switch below takes effect before any rows
        // arrive.
        if(likedPersonArrayList.isEmpty()) {
          getLikedShortList(likedPageNo + "");
        }
        nolikedShortListLv.setVisibility(View.GONE);
        matchesShortListLv.setVisibility(View.GONE);
        likedShortListLv.setVisibility(View.VISIBLE);
        break;

      case R.id.btn_not_liked:
        utils.generateHit("Press","ShortlistMissedButton");
        // Mode codes set here: liked "0", not liked "2", matches "1".
        mode = "2";
        btnStartSwipe.setVisibility(View.GONE);
        noshortlist.setVisibility(View.GONE);

        btnLiked.setBackgroundResource(R.drawable.light_grey_button_bg);
        btnMatches.setBackgroundResource(R.drawable.light_grey_button_bg);
        btnNotLiked.setBackgroundResource(R.drawable.pink_button_bg);
        if(noLikedPersonArrayList.isEmpty()) {
          getNoLikedShortList(noLikedPageNo + "");
        }
        likedShortListLv.setVisibility(View.GONE);
        matchesShortListLv.setVisibility(View.GONE);
        nolikedShortListLv.setVisibility(View.VISIBLE);
        // Cleared on the first press of this tab.
        isNoLikeFirstLoad = false;
        break;

      case R.id.btn_matches:
        utils.generateHit("Press","ShortlistMatchedButton");
        // The matches tab sets mode "1" but fetches with request code "2" through
        // getMatchesShortList.
        mode = "1";
        btnStartSwipe.setVisibility(View.GONE);
        noshortlist.setVisibility(View.GONE);

        btnLiked.setBackgroundResource(R.drawable.light_grey_button_bg);
        btnMatches.setBackgroundResource(R.drawable.pink_button_bg);
        btnNotLiked.setBackgroundResource(R.drawable.light_grey_button_bg);
        // A list that already holds rows is reused as is, e.g. returning to a tab with 15 matches
        // makes no new request.
        if(matchesPersonArrayList.isEmpty()) {
          getMatchesShortList(matchesPageNo + "");
        }
        nolikedShortListLv.setVisibility(View.GONE);
        likedShortListLv.setVisibility(View.GONE);
        matchesShortListLv.setVisibility(View.VISIBLE);
        // Cleared on the first press of this tab.
        isMatchFirstLoad = false;
        break;

    }
  }

  /**
   * Fills the rate overlay with the given person and slides it in. The sliding menu is disabled
   * while the overlay is up. Back press, a rating or the later button re-enables it.
   */
  public void showRateLayout(final Person person, final PersonAdapter adapter) {
    ((MainActivity) getActivity()).slidingMenu.setSlidingEnabled(false);

    // A null URL, from a person without pictures, is passed to ImageLoader unchanged.
    ImageLoader.getInstance().displayImage(person.personProfilePicURL,
            ((ImageView) shortListView.findViewById(R.id.flick_rate_iv)));

    ((TextView) shortListView.findViewById(R.id.flick_rate_name_tv))
            .setText(person.personName + ", " + person.personAge);

    ((TextView) shortListView.findViewById(R.id.flick_rate_religion_tv))
            .setText(person.personReligion);

    final RatingBar ratingBar = (RatingBar) shortListView.findViewById(R.id.flick_rate_rb);
    // personRating must parse as a float; a NumberFormatException is not caught here.
    ratingBar.setRating(Float.parseFloat(person.personRating));

    // Compared case-insensitively with "true"; any other value shows the no_id image.
    if (person.personIdCheck.equalsIgnoreCase("true")) {
      ((ImageView) shortListView.findViewById(R.id.image_id))
              .setImageResource(R.drawable.id);
    } else {
      ((ImageView) shortListView.findViewById(R.id.image_id))
              .setImageResource(R.drawable.no_id);
    }

    // Listeners are replaced on every call, so they always act on the person currently shown.
    shortListView.findViewById(R.id.flick_rate_view_profile_button)
            .setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                // Records the press, then opens the profile screen for this person.
                utils.generateHit("Press","RateViewProfileButton");
                startActivity(new Intent(getActivity(),
                        ProfileActivity.class).putExtra("userId",
                        person.personId));
                getActivity().overridePendingTransition(
                        R.anim.slide_in_from_bottom, R.anim.hold);
              }

            });

    shortListView.findViewById(R.id.flick_rate_message_button)
            .setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                try {
                  // Premium members go to the conversation screen; others are sent to the upgrade
                  // screen. Exceptions from either path are only logged.
                  if (Utility.isPremiumMember()) {
                    Intent intent = new Intent(getActivity(), ConversationActivity.class);
                    intent.putExtra("userId", person.personId);
                    intent.putExtra("userName", person.personName);
                    // Label passed to the conversation screen for its back control.
                    intent.putExtra("backTitle","SHORLISTS");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
                  } else {
                    Intent intent = new Intent(getActivity(), UpgradeActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
                  }
                }catch (Exception ex){ex.printStackTrace();}
              }
            });

    // Closes the overlay without rating and re-enables the sliding menu.
    shortListView.findViewById(R.id.flick_rate_latr_button)
            .setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                utils.generateHit("Press","RateMeLaterButton");
                ((MainActivity) getActivity()).slidingMenu.setSlidingEnabled(true);
                new AnimationsClass(getActivity(), rateLayout)
                        .slideOutToRight(View.GONE);
              }
            });

    // Attached after setRating above. That earlier call could fire the listener left from the
    // previous person, which is why the handler requires fromUser.
    ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

        // Ignores a rating cleared to zero and programmatic changes. A fractional rating is
        // truncated, e.g. 3.5 is sent and stored as "3".
        if(rating > 0 && fromUser) {
          rateProfile(((int) rating) + "", person.personId);
          // Updates the in-memory person so the list row shows the new rating without a refetch,
          // whether or not the server call succeeds.
          person.personRating = ((int) rating) + "";
          adapter.notifyDataSetChanged();

          ((MainActivity) getActivity()).slidingMenu.setSlidingEnabled(true);
          new AnimationsClass(getActivity(), rateLayout).slideOutToRight(View.GONE);
        }
      }
    });
    // Overlay becomes visible; onBackPress relies on this visibility to decide whether to close
    // it.
    new AnimationsClass(getActivity(), rateLayout).slideInFromRight(View.VISIBLE);
  }

  /**
   * Posts the rating on a worker thread and ignores the result; nothing is sent when no network is
   * reported.
   */
  protected void rateProfile(final String rating, final String userId) {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        new RestClient(getActivity()).rateProfile(rating,userId);
      }
    });
    if (RestClient.isNetworkAvailable(getActivity(), utils)) {
      thread.start();
    }
  }

  /**
   * Returns true when it closed a visible rate overlay and re-enabled the sliding menu, and false
   * otherwise so the caller can handle back itself.
   */
  public boolean onBackPress() {

    if (rateLayout.getVisibility() == View.VISIBLE) {
      ((MainActivity) getActivity()).slidingMenu.setSlidingEnabled(true);
      new AnimationsClass(getActivity(), rateLayout)
              .slideOutToRight(View.GONE);
      return true;
    }

    return false;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registers this fragment as the current screen through FirebaseUtils each time it starts.
    FirebaseUtils.setCurrentScreen(this);
  }

  @Override
  public void onStop() {
    super.onStop();
  }
}

/*
 * Collects news search criteria for one theme: media type checkboxes built from a loaded value
 * map, a difficulty spinner holding an "all" entry plus levels 0 to 5, a title, a limit and a
 * studied flag. The theme id comes from the launching intent and is used as the current category.
 * Through the base class, loadData asks for media types until they arrive, and setData turns the
 * answer into sorted mappings and rebuilds the checkboxes. The search menu item returns the raw
 * criteria as a string array. postData sends the same criteria to the provider, and
 * handlePostResponse returns the response instead. A back press reports RESULT_CANCELED.
 */
package com.braririx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.data.DataProvider;
import com.braririx.data.WebServiceRequestType;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.ValuesMap;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.support.SimpleListAdapter;
import com.braririx.ui.views.FontEditView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsThemeSearchActivity extends BaseActivity<ValuesMap>
{
  public long themid;
  private String motherTongue;

  private List<Mapping> mediaTypes;
  private ArrayList<String> selectedMediaTypes;
  private List<Mapping> levels;

  private FontEditView txtDocumentTitle;
  private FontEditView txtLimit;
  private LinearLayout mediaTypesLayout;
  private String selectedLevel;
  private CheckBox chkStudied;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_newstheme_search);

    // The launching intent must carry extras; if the "themeid" key is absent, getLong yields 0.
    themid = getIntent().getExtras().getLong("themeid");

    selectedMediaTypes = new ArrayList<String>();

    // The account language is passed along when media types are requested in loadData.
    motherTongue = Support.getUserService(this).getUserAccount().getLanguage();

    levels = new ArrayList<Mapping>();
    // The "all" entry has an empty key, so choosing it sends an empty level string in the
    // criteria.
    levels.add(new Mapping("", Support.getText(this, "interface.form_recherche_tous", R.string.news_search_all), ""));
    // Adds six entries, "0" to "5", with key, value and second value all the same digit, so the
    // spinner shows seven items in all.
    for (int i = 0; i <= 5; i++) {
      levels.add(new Mapping(i + "", i + "", i + ""));
    }

    txtDocumentTitle = (FontEditView)findViewById(R.id.news_search_edit_title);
    txtLimit = (FontEditView)findViewById(R.id.news_search_edit_limit);

    mediaTypesLayout = (LinearLayout)findViewById(R.id.news_search_layout_mediatype);
    chkStudied = (CheckBox)findViewById(R.id.news_search_checkbox_studied);

    setupSpinners();
    updateTranslations(Support.getTextService(this));
  }

  @Override
  protected void updateTranslations(TextService textService) {
    Support.setText(this, R.id.news_search_header, "interface.affiner_votre_selection", R.string.news_search_header);
    Support.setText(this, R.id.news_search_label_type, "interface.typelabel", R.string.news_search_label_type);
    Support.setText(this, R.id.news_search_label_title, "interface.titlelabel", R.string.news_search_label_title);
    Support.setText(this, R.id.news_search_label_difficulty_level, "interface.difficultylabel", R.string.news_search_label_difficulty_level);
    Support.setText(this, R.id.news_search_label_limit, "interface.limitlabel", R.string.news_search_label_limit);
    Support.setText(this, R.id.news_search_label_studied, "interface.studiedlabel", R.string.news_search_label_studied);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.news_find, menu);

    MenuItem item = menu.findItem(R.id.menu_gosearch);
    item.setTitle(Support.getText(this, "interface.gosearch", R.string.menu_gosearch));

    setTitle(Support.getText(this, "interface.rechercher", R.string.news_search_title));

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();

    if (id != R.id.menu_gosearch)
    {
      return super.onOptionsItemSelected(item);
    }

    // Rebuilt on every search, because each checkbox id is its media type id; for example, boxes 3
    // and 7 checked give "3,7", and none checked gives "".
    selectedMediaTypes.clear();
    // The cast holds because updateMediaTypesView adds only CheckBox children.
    for (int i = 0; i < mediaTypesLayout.getChildCount(); i++) {
      CheckBox check = (CheckBox)mediaTypesLayout.getChildAt(i);
      if (check.isChecked()) {
        selectedMediaTypes.add("" + check.getId());
      }
    }
    String selectedMedatypeIds = "";
    if (selectedMediaTypes.size() > 0) {
      for (int i = 0; i < selectedMediaTypes.size(); i++) {
        if (i > 0) {
          selectedMedatypeIds += ",";
        }
        selectedMedatypeIds += selectedMediaTypes.get(i);
      }
    }

    String studied = chkStudied.isChecked() ? "1" : "0";

    Intent data = new Intent();
    // Receivers must read by index: media type ids, level, title, limit, studied ("1" or "0").
    data.putExtra("searchCriteria", new String[]{selectedMedatypeIds, selectedLevel, txtDocumentTitle.getText().toString(), txtLimit.getText().toString(), studied});
    setResult(RESULT_OK, data);
    // Calls the superclass directly because this class's onBackPressed would replace the RESULT_OK
    // just set with RESULT_CANCELED.
    super.onBackPressed();

    return true;
  }

  private void setupSpinners()
  {
    SimpleListAdapter<Mapping> adapter = new SimpleListAdapter<Mapping>(this, R.layout.list_item_spinner, new SpinnerHolder());

    Spinner mSpinner = (Spinner)findViewById(R.id.news_search_spinner_difficulty);
    if (mSpinner != null) {
      mSpinner.setAdapter(adapter);
      mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
          // The position indexes levels directly because the adapter holds the same list in the
          // same order; selectedLevel stays null until this listener first runs.
          selectedLevel = levels.get(position).getKey();
        }

        public void onNothingSelected(AdapterView<?> parentView)
        {
        }
      });
      adapter.setItems(levels);
      mSpinner.setSelection(0);
    }
  }
  @Override
  protected boolean isLoadingFinished() {
    // levels is filled in onCreate, so loading counts as finished once mediaTypes has been set by
    // setData.
    return mediaTypes != null && levels != null;
  }

  @Override
  protected boolean loadData(DataProvider dataSource, DataProviderCallback callback)
  {
    // Issues the media type request only while none has been stored; returns true only when a
    // request was made.
    if (mediaTypes == null) {
      dataSource.requestMediaTypes(callback, motherTongue);
      return true;
    }

    return false;
  }

  @Override
  protected void setData(WebServiceRequestType request, ValuesMap data) {
    if (request == WebServiceRequestType.MediaTypeList) {
      // makeMappings returns the entries sorted by value before the checkboxes are built from
      // them.
      mediaTypes = makeMappings(data);
      updateMediaTypesView(mediaTypes);
    }
  }

  @Override
  protected boolean postData(DataProvider provider, DataProviderCallback callback)
  {
    selectedMediaTypes.clear();
    for (int i = 0; i < mediaTypesLayout.getChildCount(); i++) {
      CheckBox check = (CheckBox)mediaTypesLayout.getChildAt(i);
      if (check.isChecked()) {
        selectedMediaTypes.add("" + check.getId());
      }
    }
    String selectedMedatypeIds = "";
    if (selectedMediaTypes.size() > 0) {
      for (int i = 0; i < selectedMediaTypes.size(); i++) {
        if (i > 0) {
          selectedMedatypeIds += ",";
        }
        selectedMedatypeIds += selectedMediaTypes.get(i);
      }
    }

    String studied = chkStudied.isChecked() ? "1" : "0";

    // Sends the same criteria as the menu path, plus the theme id, so the provider runs the search
    // instead of the caller.
    provider.requestSearchNewsThematique(callback, themid, selectedMedatypeIds, selectedLevel, txtDocumentTitle.getText().toString(), txtLimit.getText().toString(), studied);
    return true;
  }

  @Override
  protected void handlePostResponse(DataObject response)
  {
    Intent goback = new Intent();
    goback.putExtra("searchResult", response);
    setResult(RESULT_OK, goback);
    // Skips this class's override so the RESULT_OK with the response is kept.
    super.onBackPressed();
  }

  private void updateMediaTypesView(List<Mapping> mediaTypes)
  {
    // Clears old boxes so a repeated setData does not duplicate them.
    mediaTypesLayout.removeAllViews();
    for (int i = 0; i < mediaTypes.size(); i++) {
      Mapping mediaType = mediaTypes.get(i);
      CheckBox check = new CheckBox(this);

      // The value must be a decimal integer string, or parseInt throws NumberFormatException.
      String value = mediaType.getValue();
      String key = mediaType.getKey();
      key = key.toLowerCase();
      // the mapping value holds the media type id, the key its label
      check.setId(Integer.parseInt(value));
      // The label is shown lowercased.
      check.setText(key);
      check.setChecked(false);
      mediaTypesLayout.addView(check);
    }
  }

  /**
   * Linear search that returns the index of the first mapping whose key equals the given key, or
   * -1 when none matches.
   */
  private int findKeyIndex(List<Mapping> collection, String key)
  {
    int i = 0;
    for (Mapping item : collection) {
      if (item.getKey().equals(key))
      {
        return i;
      }
      i++;
    }
    return -1;
  }

  private List<Mapping> makeMappings(ValuesMap data)
  {
    // Each key of the primary map becomes a mapping, with its primary value and the secondary
    // map's value for the same key; sorting compares values as strings, so "10" comes before "2".
    List result = new ArrayList();
    for (String s : data.getMap().keySet()) {
      result.add(new Mapping (s, data.getMap().get(s), data.getSecondaryValuesMap().get(s)));
    }
    Collections.sort(result);
    return result;
  }

  /**
   * Leaving by back reports a cancelled search with an empty intent.
   */
  public void onBackPressed()
  {
    setResult(RESULT_CANCELED, new Intent());
    super.onBackPressed();
  }

  /**
   * The instance given to the adapter acts as a factory: createForView makes a new holder bound to
   * each row's name view, and update shows the mapping value, such as the "all" text or a digit.
   */
  private class SpinnerHolder
          implements IViewHolder<NewsThemeSearchActivity.Mapping>
  {
    private TextView name;

    private SpinnerHolder()
    {
    }

    public IViewHolder<NewsThemeSearchActivity.Mapping> createForView(View view)
    {
      SpinnerHolder holder = new SpinnerHolder();
      holder.name = ((TextView)view.findViewById(R.id.item_name));

      return holder;
    }

    public void update(NewsThemeSearchActivity.Mapping item, int position)
    {
      this.name.setText(item.getValue());
    }
  }

  /**
   * Orders by value for sorting; writeToParcel writes key, value and second value in that order,
   * and CREATOR reads them back in the same order.
   */
  private static class Mapping
          implements Comparable<Mapping>, Parcelable
  {
    private static final Creator<Mapping> CREATOR = new Creator<Mapping>() {
      public NewsThemeSearchActivity.Mapping createFromParcel(Parcel parcel) {
        return new NewsThemeSearchActivity.Mapping(parcel.readString(), parcel.readString(), parcel.readString());
      }

      public NewsThemeSearchActivity.Mapping[] newArray(int size)
      {
        return new NewsThemeSearchActivity.Mapping[size];
      }
    };
    private String key;
    private String value;
    private String secondValue;

    private Mapping(String key, String value, String secondValue)
    {
      this.key = key;
      this.value = value;
      this.secondValue = secondValue;
    }

    public String getKey() {
      return this.key;
    }

    public String getValue() {
      return this.value;
    }

    public String getSecondValue() {
      return this.secondValue;
    }

    public int compareTo(NewsThemeSearchActivity.Mapping another)
    {
      return getValue().compareTo(another.getValue());
    }

    public int describeContents()
    {
      return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
      dest.writeString(this.key);
      dest.writeString(this.value);
      dest.writeString(this.secondValue);
    }
  }

  @Override
  public long currentCategory() {
    return themid;
  }

  @Override
  public String currentPageName() {
    return "tmsearchnews";
  }
}

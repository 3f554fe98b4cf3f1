/*
 * A searchable list of countries taken from AppUtils.countryNames. Typing filters the list by
 * prefix, and tapping an entry writes the result into static views of the screen that launched the
 * search. AppUtils.isProfileMode is checked first, then isTransferMode, and otherwise
 * SetupFragment is the target. All lookups rely on the parallel arrays countryNames, flagNames and
 * dialCodes sharing one index, so those must keep the same length and order.
 */
package com.lorbevik.mytag;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import java.util.ArrayList;

public class CountrySearchActivity extends AppCompatActivity {
    SearchView searchView;
    ListView listView;
    ArrayList<String> allCountries, filteredCountries;
    ArrayAdapter<String> adapter;
    CountryAdapter countryAdapter;

    /**
     * Linear search by exact name, then loads the drawable named by the lowercased flagNames
     * entry. An unknown name, or a missing resource (getIdentifier returns 0 and getDrawable
     * throws), falls through to the drawable "in".
     */
    public Drawable getFlagForName(String name) {
        try {
            for (int i = 0; i < AppUtils.countryNames.length; i++) {
                if (name.equals(AppUtils.countryNames[i])) {
                    Drawable drawable = getResources().getDrawable(getResources().getIdentifier(AppUtils.flagNames[i].toLowerCase(), "drawable", getPackageName()));
                    return drawable;
                }
            }
        } catch (Exception e) {

        }
        Drawable defaultDrawable = getResources().getDrawable(getResources().getIdentifier("in", "drawable", getPackageName()));
        return defaultDrawable;
    }

    /**
     * Exact, case-sensitive match; a name not in the list gets "+91".
     */
    public String getDialCode(String name) {
        for (int i = 0; i < AppUtils.countryNames.length; i++) {
            if (name.equals(AppUtils.countryNames[i])) {
                return AppUtils.dialCodes[i];
            }
        }
        return "+91";
    }

    /**
     * Returns the shared index into the parallel arrays, or -1 when the name is absent.
     */
    public int getCountryIndex(String name) {
        for (int i = 0; i < AppUtils.countryNames.length; i++) {
            if (name.equals(AppUtils.countryNames[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An out-of-range index or a missing resource throws, and the exception is caught and answered
     * with the "in" drawable.
     */
    public Drawable getFlagForIndex(int i) {
        try{
            Drawable drawable = getResources().getDrawable(getResources().getIdentifier(AppUtils.flagNames[i].toLowerCase(), "drawable", getPackageName()));
            return drawable;
        } catch (Exception e) {
            Drawable defaultDrawable = getResources().getDrawable(getResources().getIdentifier("in", "drawable", getPackageName()));
            return defaultDrawable;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_country_view);
        searchView = (SearchView) findViewById(R.id.searchView);
        listView = (ListView) findViewById(R.id.lv1);
        // allCountries is the fixed source. filteredCountries is the adapter's backing list and is
        // changed in place, so clearing and refilling it, followed by notifyDataSetChanged, is
        // enough to refresh the view.
        allCountries = new ArrayList();
        filteredCountries = new ArrayList();
        for (int i = 0; i < AppUtils.countryNames.length; i++) {
            allCountries.add(AppUtils.countryNames[i]);
            filteredCountries.add(AppUtils.countryNames[i]);
        }

        countryAdapter = new CountryAdapter(this, getApplicationContext(), filteredCountries);
        listView.setAdapter(countryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hand the chosen country back to whichever screen opened the search
                if (AppUtils.isProfileMode) {
                    EditProfileFragment.countryName = filteredCountries.get(position);
                    EditProfileFragment.countryButton.setText(filteredCountries.get(position));
                    EditProfileFragment.countryCodeView.setText(getDialCode(filteredCountries.get(position)));
                } else if (AppUtils.isTransferMode) {
                    // Filtered entries all come from countryNames, so this lookup normally finds
                    // an index.
                    int index = getCountryIndex(filteredCountries.get(position));
                    if (index != -1)  {
                        TransferSingleFragment.flagImage.setImageDrawable(getFlagForIndex(index));
                        TransferSingleFragment.countryCodeView.setText(AppUtils.dialCodes[index]);
                    } else {
                        TransferSingleFragment.flagImage.setImageDrawable(getFlagForName(filteredCountries.get(position)));
                        TransferSingleFragment.countryCodeView.setText(filteredCountries.get(position));
                    }
                } else {
                    SetupFragment.selectedCountry = filteredCountries.get(position);
                    SetupFragment.countryButton.setText(filteredCountries.get(position));
                    SetupFragment.countryCodeView.setText(getDialCode(filteredCountries.get(position)));
                }
                finish();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive prefix match. For example, "ca" keeps every name that starts
                // with "Ca" or "ca". An empty query matches everything, because startsWith("") is
                // always true, so the full list comes back.
                filteredCountries.clear();
                for (String country : allCountries) {
                    if (country.toLowerCase().startsWith(newText.toLowerCase()))  {
                        filteredCountries.add(country);
                    }
                }
                countryAdapter.notifyDataSetChanged();//This tells adapter that data is changed and it should refresh View
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting needs an exact, case-sensitive name; otherwise only a toast appears.
                // Returning false leaves the SearchView's default submit handling in place.
                if (allCountries.contains(query)) {
                    onQueryTextChange(query);
                } else {
                    Toast.makeText(CountrySearchActivity.this, "No Match found", Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
    }
}

/*
 * Shows an exit screen with Yes and No buttons and a three-column grid of other apps fetched as
 * JSON from a remote endpoint. When a network is available, onCreate calls loadApps, which sends
 * one GET through a Volley queue. The response's "WildPhotoEditor" array becomes AppInfo entries,
 * and setupAdapter binds them to the grid. Tapping an app opens its store page by package name;
 * Yes finishes the screen, No starts SplashActivity, and Back does nothing.
 */
package com.alsalix.photo.editor.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.SpaceItemDecoration;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.alsalix.photo.editor.Idea.AppInfo;
import com.alsalix.photo.editor.R;
import com.alsalix.photo.editor.adapter.AppsAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click listener for both buttons and as the adapter's app-click listener.
 */
public class ExitMoreApp extends AppCompatActivity implements View.OnClickListener, AppsAdapter.OnAppClickListener {


    TextView yesButton;
    TextView noButton;
    public AppsAdapter adapter;
    /**
     * Replaced by an empty list on each loadApps call and filled by the response callback;
     * onAppClick indexes it by adapter position, so it must be the list the adapter was built on.
     */
    private ArrayList<AppInfo> apps;
    /**
     * Set to this in onCreate before any use; loadApps and setupAdapter need it non-null.
     */
    private Activity activity;
    private RecyclerView recyclerView;
    private RequestQueue requestQueue;

    private void loadApps() {

        apps = new ArrayList<>();

        // Volley delivers both callbacks on the main thread, so setupAdapter can update the
        // RecyclerView directly.
        StringRequest request = new StringRequest(
                Request.Method.GET,
                "https://moreapps.example/moreapps/apps.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("response -->  " + response);
                            JSONObject obj = new JSONObject(response);
                            // optJSONArray returns null when the key is missing or is not an
                            // array; array.length() then throws, the catch below prints it, and
                            // the grid stays empty.
                            JSONArray array = obj.optJSONArray("WildPhotoEditor");
                            System.out.println("jsonArray -->  " + array);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                // optString does not throw on a missing field, so an entry is
                                // added even when some values are absent.
                                String appName = object.optString("name");
                                String logo = object.optString("logo");
                                String packageName = object.optString("package");
                                String image = object.optString("image");
                                apps.add(new AppInfo(appName, logo, packageName, image));
                            }

                            // The adapter is built only after the whole array has parsed; an error
                            // partway through leaves apps partly filled but sets no adapter.
                            setupAdapter();

                        } catch (Exception e) {
                            System.out.println("response --> " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors are only printed; the grid stays empty.
                        System.out.println("response --> " + error.getMessage());
                    }
                }

        ) {
        };

        // 60 s timeout, one retry, and a multiplier of 1, so the retry also waits 60 s. The queue
        // is stopped when the screen is destroyed.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        // A new queue is created on each call, so the field keeps only the latest one.
        requestQueue = Volley.newRequestQueue(activity);
        requestQueue.add(request);
    }


    private void setupAdapter() {
        // A new adapter each time, with this activity registered as its click handler.
        adapter = new AppsAdapter(activity, apps);
        recyclerView.setAdapter(adapter);
        adapter.setOnAppClickListener(this);
    }

    @Override
    public void onAppClick(View view, int position) {
        // The position indexes apps directly: the third tile, position 2, opens the page for the
        // package of apps.get(2).
        String packageName = apps.get(position).getPackageName();
        // ACTION_VIEW on an https store page lets the system pick the handler, such as the store
        // app or a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored; the user has to pick one of the two buttons.
    }

    @Override
    public void onClick(View view) {
        // Yes closes only this activity; No starts SplashActivity without finishing this one, so
        // the exit screen stays beneath it on the back stack.
        switch (view.getId()) {
            case R.id.tvYes: {
                finish();
            }
            break;
            case R.id.tvNo: {
                startActivity(new Intent(getApplicationContext(), SplashActivity.class));

            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.actvity_exitmoreapps);
        activity = this;

        yesButton = (TextView) findViewById(R.id.tvYes);
        yesButton.setOnClickListener(this);
        noButton = (TextView) findViewById(R.id.tvNo);
        noButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Three tiles per row.
        GridLayoutManager manager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(manager);
        // SpaceItemDecoration gets the full inline_padding, while the grid itself gets half of it
        // on the left and right, so 16 px gives 8 px on each side.
        recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        recyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);

        // Without a network only a toast is shown and no request is made, so requestQueue stays
        // null, which onDestroy checks for.
        if (AppUtils.isNetworkAvailable(activity)) {
            loadApps();
        } else {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}

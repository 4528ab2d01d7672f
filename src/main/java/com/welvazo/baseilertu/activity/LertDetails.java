/*
 * Shows one lert in detail. The map and the lert's header fields sit in a list header, and the
 * lert's replies fill the rows below them. The lert itself comes from the launching intent's
 * "lert" parcelable, which getActivityTitle reads. onCreate and initValues use it right away, so
 * it must already be set when they run. The map is not built in onCreate but in onConnected: that
 * waits for the last known device location if permission allows, then calls initMap. initMap
 * places the lert's marker and later swaps in the poster's downloaded avatar. The stored location
 * then feeds getDirection. Call and email buttons reach the lert's creator through Utils.
 */
package com.welvazo.baseilertu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvazo.baseilertu.R;
import com.welvazo.baseilertu.common.BaseActivity;
import com.welvazo.baseilertu.common.CacheUtils;
import com.welvazo.baseilertu.common.ImageLoader;
import com.welvazo.baseilertu.common.ImageUtils;
import com.welvazo.baseilertu.common.LoadImageTask;
import com.welvazo.baseilertu.common.Utils;
import com.welvazo.baseilertu.dto.LertMessage;
import com.welvazo.baseilertu.dto.LertReply;
import com.welvazo.baseilertu.entity.User;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class LertDetails extends BaseActivity {

    private MapFragment mMapFragment;
    private GoogleMap mMap;
    /**
     * Marker for the lert's position. The image task in initMap keeps a reference to it so it can
     * change its icon after the download.
     */
    private Marker uMarker;
    private Bitmap defaultAvatar;
    /**
     * The blue marker frame that avatars are drawn into for the lert's marker.
     */
    private Bitmap uAvatar;
    /**
     * The signed-in user's avatar drawn onto the red marker. It is prepared in onCreate.
     */
    private Bitmap iAvatar;
    private LertMessage lert;
    private ListView mListView;
    private View header;
    User me;
    ProgressDialog mProgressDialog;
    AlertDialog mAlertDialog;

    LatLngBounds.Builder builder;

    private Marker iMarker = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListView = findViewById(R.id.lv_lert_details);
        // Passing the list as parent with attachToRoot false lets the header's layout params
        // resolve. addHeaderView then attaches it as a row that cannot be selected.
        header = getLayoutInflater().inflate(
                R.layout.header_lert_details, mListView, false);
        mListView.addHeaderView(header, null, false);

        // Must run after the header is inflated, because it fills views found inside the header.
        initValues();

        // The adapter uses the lert's own reply list, so the rows show the replies as they were
        // when the activity opened.
        RepliesAdapter adapter = new RepliesAdapter(this, lert.getReplies());
        mListView.setAdapter(adapter);

        mProgressDialog = new ProgressDialog(this);

        me = dataManager.getUser(preferences.getLong("pref_user_id", 0L));
        // The cache key is "u_" plus the stored user id, and id 0 is used when no preference is
        // set. A null result falls back to the default user drawable.
        iAvatar = ImageUtils.getBitmap("u_" + preferences.getLong("pref_user_id", 0L), me.getImagePath());
        if (iAvatar == null) {
            iAvatar = CacheUtils.getBitmapFromMemCache("default_user", this, R.drawable.default_user);
        }
        iAvatar = ImageUtils.getMarker(BitmapFactory.decodeResource(getResources(), R.drawable.marker_red), iAvatar);
        uAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.marker_blue);
        defaultAvatar = BitmapFactory.decodeResource(getResources(),
                R.drawable.default_user);

        // The transparent image covers the map inside the list header. Its touch handler decides
        // whether gestures go to the map or scroll the list.
        ImageView imageView = header
                .findViewById(R.id.transparent_image);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down or moving, the ListView is told not to intercept, so
                // drags pan the map instead of scrolling the list. Returning false lets the event
                // pass through to the map below.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow the list to intercept touch events.
                        mListView.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Allow the list to intercept touch events.
                        mListView.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        mListView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    // Any other action, such as a cancel, counts as a click and is consumed.
                    default:
                        v.performClick();
                        return true;
                }
            }
        });
    }

    /**
     * Fills the header from the lert. The message text comes from the structured note detail
     * first, then the plain note, then a default string. A note detail that throws while
     * formatting also falls back to the default.
     */
    private void initValues() {
        ImageLoader imageLoader = new ImageLoader(this, R.drawable.noimg);

        TextView lertUsername = header.findViewById(R.id.lert_username);
        lertUsername.setText(this.lert.getUsername());

        TextView lertDatePosted = header.findViewById(R.id.lert_date_posted);
        lertDatePosted.setText(this.lert.getSharedDatetime());

        TextView lertMessage = header.findViewById(R.id.lert_message);
        if (lert.getNoteDetail() != null) {
            try {
                lertMessage.setText(lert.getNoteDetail().toDisplay());
            } catch (Exception e) {
                lertMessage.setText(getString(R.string.default_lert_message));
                e.printStackTrace();
            }
        } else if (!lert.getNote().equals("")) {
            lertMessage.setText(lert.getNote());
        } else {
            lertMessage.setText(getString(R.string.default_lert_message));
        }
        // An empty URL skips loading, and the layout's own image stays in place.
        if (!lert.getUserImageUrl().equals("")) {
            imageLoader.displayImage(header.findViewById(R.id.lert_user_image), lert.getUserImageUrl());
        }
        if (!lert.getLertImageUrl().equals("")) {
            imageLoader.displayImage(header.findViewById(R.id.lert_image), lert.getLertImageUrl());
        }
    }

    @SuppressLint("ValidFragment")
    private void initMap() {

        // The map is delivered asynchronously. Everything that touches the map happens inside the
        // callback, where the field is set first.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(mMap -> {
            this.mMap = mMap;

            LatLng uLatLng = new LatLng(lert.getLatitude(), lert.getLongitude());
            // The marker first shows the default avatar inside the blue frame, so it has an icon
            // before any download finishes.
            uMarker = this.mMap.addMarker(new MarkerOptions().position(uLatLng)
                            .title(lert.getUsername())
                            .icon(BitmapDescriptorFactory
                                    .fromBitmap(ImageUtils.getMarker(uAvatar,
                                            defaultAvatar))));
            // With a connection, the poster's image is fetched, and the icon is replaced only if
            // the download returns a bitmap. Otherwise the default stays.
            if (Utils.checkConnection(this)) {
                new LoadImageTask() {
                    @Override
                    public void onPostExecute(Bitmap bitmap) {
                        if (bitmap != null) {
                            uMarker.setIcon(BitmapDescriptorFactory
                                    .fromBitmap(ImageUtils.getMarker(
                                            uAvatar, bitmap)));
                        }
                    }
                }.execute(lert.getUserImageUrl());
            }
            // Zoom level 17 centres the camera closely on the lert's position.
            CameraUpdate update = CameraUpdateFactory
                    .newLatLngZoom(
                            uLatLng,
                            17.0f);
            this.mMap.animateCamera(update);

            // Enable location layer
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
            }

            //center the map over my current location
            this.mMap.setOnMyLocationButtonClickListener(() -> {
                return false;
            });
            this.mMap.setOnMyLocationClickListener(location -> {
            });
        });
    }

    /* Call lert creator */
    public void makeCall(View v) {
        String to = lert.getUserTel();
        if (lert.getNoteDetail() != null) {
            to = lert.getNoteDetail().getTel();
        }
        Utils.makeCall(this, to);
    }

    /* Send email to lert creator */
    public void sendEmail(View v) {
        Utils.sendEmail(this, lert.getUserEmail());
    }

    /**
     * Used as a click handler. It opens a Google Maps route from the last known device location to
     * the lert. For example, a location of 1.5,2.5 and a lert at 3.0,4.0 give
     * saddr=1.5,2.5&daddr=3.0,4.0.
     */
    public void getDirection(View v) {

        // The location stays null when permission is missing or no last location was available,
        // and then only a toast is shown.
        if (location != null) {
            String uri = String.format(
                    "https://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", location.getLatitude(), location.getLongitude(),
                    lert.getLatitude(), lert.getLongitude());
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(i);
        } else {
            if (mMap != null) {
                mMap.setOnCameraChangeListener(null);
            }
            Toast.makeText(this, "No GPS Location", Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
        // The map is built at once only when neither fine nor coarse location is granted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The lert's marker shows without my location
            initMap();
            return;
        }
        // initMap waits for this lookup, so getDirection can use the stored location once the map
        // is visible. The success value may be null when the device has no recent fix.
        LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(location -> {
            this.location = location;
            initMap();
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        // No null check is needed, because the dialog is always created in onCreate before the
        // activity can pause.
        mProgressDialog.dismiss();
    }

    /**
     * Besides returning the fixed title, this is the only place the lert is read from the intent
     * extras. Without a bundle the lert stays null.
     */
    @Override
    protected String getActivityTitle() {

        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            lert = bundle.getParcelable("lert");
        }

        return "Response";
    }


    @Override
    public View.OnClickListener getTopLeftListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_lert_details;
    }

    /**
     * Read-only adapter over the lert's replies. Each row shows who replied, when, and the status
     * they set.
     */
    public class RepliesAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<LertReply> items = new ArrayList<LertReply>();

        public RepliesAdapter(Context context, List<LertReply> items) {
            super();
            this.layoutInflater = LayoutInflater.from(context);
            this.items = items;
        }

        public int getCount() {
            return this.items.size();
        }

        public LertReply getItem(int position) {
            return this.items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows keep their ViewHolder in the view tag, so the three lookups happen only
         * once per inflated row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final LertReply item = this.items.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = this.layoutInflater.inflate(R.layout.lv_replies,
                        parent, false);
                viewHolder = new ViewHolder();
                viewHolder.username = convertView
                        .findViewById(R.id.reply_username);
                viewHolder.datetime = convertView
                        .findViewById(R.id.reply_datetime);
                viewHolder.message = convertView
                        .findViewById(R.id.reply_message);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.username.setText(item.getUsername());
            // The reply's status is shown inside a fixed English sentence rather than a localized
            // string.
            viewHolder.message.setText("Changed status to " + item.getStatus());
            viewHolder.datetime.setText(item.getDatetime());
            return convertView;
        }

        private class ViewHolder {
            TextView username;
            TextView datetime;
            TextView message;
        }

    }

    @Override
    public boolean registerGMS() {
        return true;
    }

}

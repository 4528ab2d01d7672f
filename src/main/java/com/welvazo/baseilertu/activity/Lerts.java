/*
 * Shows the user's incoming lerts as a paged list. getLerts asks the server for the current page
 * number. onRequestCompleted appends the parsed lert elements to the shared list and notifies the
 * adapter. The scroll listener asks for the next page when the list bottom is reached, the server
 * reported more items, no request is running and a connection exists. isLoading, page and
 * hasMoreToLoad together keep one request at a time. A loading footer and an empty-list header
 * reflect the state after each reply. Rows open LertDetails or start a phone call.
 */
package com.welvazo.baseilertu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvazo.baseilertu.R;
import com.welvazo.baseilertu.common.AsyncListener;
import com.welvazo.baseilertu.common.BaseActivity;
import com.welvazo.baseilertu.common.Constants;
import com.welvazo.baseilertu.common.ImageLoader;
import com.welvazo.baseilertu.common.RequestTask;
import com.welvazo.baseilertu.common.Utils;
import com.welvazo.baseilertu.common.XMLUtils;
import com.welvazo.baseilertu.dto.LertMessage;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Lerts extends BaseActivity implements AsyncListener {

    ListView mListView;
    AlertDialog mAlertDialog;
    ImageView mImageView;
    View header, footer;
    private LertsAdapter adapter;
    private List<LertMessage> lerts;
    /**
     * Zero-based page index sent as lastPageNumber. It goes up before each next-page request and
     * goes back down if that request fails.
     */
    private int page = 0;
    /**
     * Starts true so the scroll listener cannot start a second request before the first one from
     * onCreate returns.
     */
    private boolean isLoading = true;
    /**
     * Set only from the server's haveMoreItems flag, so no paging happens until a first reply says
     * more exists.
     */
    private boolean hasMoreToLoad = false;
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // The total count includes the header and footer rows. For example, with 10 lerts the
            // total is 12, and first visible 6 plus 6 visible equals 12, so page 1 is requested.
            if (hasMoreToLoad
                    && (firstVisibleItem + visibleItemCount == totalItemCount)
                    && !isLoading && Utils.checkConnection(Lerts.this)) {
                page++;

                getLerts();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListView = findViewById(R.id.lv_lerts);
        // The header carries the hidden "no lert" text. The footer is the loading indicator shown
        // while more pages may follow.
        header = getLayoutInflater().inflate(R.layout.header_no_lert,
                mListView, false);
        footer = getLayoutInflater().inflate(R.layout.footer_loading,
                mListView, false);
        mListView.addHeaderView(header, null, false);
        mListView.addFooterView(footer, null, false);

        // This same list object goes to the adapter, so adding to it in onRequestCompleted is what
        // shows new rows after notifyDataSetChanged.
        lerts = new ArrayList<LertMessage>();
        adapter = new LertsAdapter(this, lerts);
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(onScrollListener);

        getLerts();
    }

    /**
     * Sets isLoading before running the request, which blocks further scroll-triggered loads until
     * the reply arrives. No progress dialog appears, because the footer shows the loading state
     * instead.
     */
    public void getLerts() {
        String params = "<keywords>";
        params += "<direction>in</direction>";
        params += "<lastPageNumber>" + page + "</lastPageNumber>";
        params += "</keywords>";
        String request = Utils.generateOldRequest("ilertu.lerts-list", this,
                preferences, params);
        isLoading = true;
        RequestTask task = new RequestTask(this, this);
        task.setShowProgressDialog(false);
        task.execute(Constants.URL_GET_LERTS, request);
    }

    @Override
    public void onRequestCompleted(String result) {
        // The footer is hidden first and shown again only when more items are reported.
        footer.setVisibility(View.GONE);
        if (result != null) {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            try {
                DocumentBuilder db = dbFactory.newDocumentBuilder();
                Document doc = db.parse(new InputSource(new StringReader(result)));
                // On an errorDesc reply, isLoading stays true, so the step at the end takes back
                // the page increment.
                if (doc.getElementsByTagName("errorDesc").getLength() > 0) {
                    Utils.alertError(this, doc, mAlertDialog);
                } else {
                    NodeList lertList = doc.getElementsByTagName("lert");
                    for (int i = 0; i < lertList.getLength(); i++) {
                        lerts.add(new LertMessage((Element) lertList.item(i)));
                    }

                    // When more pages exist, the footer stays visible. Otherwise it is removed
                    // from the list for good, and if nothing was loaded at all, the "no lert" text
                    // appears.
                    hasMoreToLoad = XMLUtils.getBoolean(doc, "haveMoreItems");
                    adapter.notifyDataSetChanged();
                    // Cleared only on a successful parse. Any failure leaves it true for the
                    // rollback below.
                    isLoading = false;

                    if (hasMoreToLoad) {
                        footer.setVisibility(View.VISIBLE);
                    } else {
                        if (lerts.size() == 0) {
                            header.findViewById(R.id.header_no_lert_text_view)
                                    .setVisibility(View.VISIBLE);
                        }
                        mListView.removeFooterView(footer);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A page that failed is asked for again on the next scroll
        if (isLoading) {
            page--;
            isLoading = false;
        }
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.tab_lert);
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
        return R.layout.act_lerts;
    }

    /**
     * Adapter over the activity's lert list. Every bound row is reset fully, because recycled
     * views keep the images, visibility and listeners of their previous lert.
     */
    public class LertsAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<LertMessage> items = new ArrayList<LertMessage>();
        private ImageLoader imageLoader;

        public LertsAdapter(Context context, List<LertMessage> items) {
            super();
            this.layoutInflater = LayoutInflater.from(context);
            this.items = items;
            imageLoader = new ImageLoader(context, R.drawable.noimg);
        }

        public int getCount() {
            return this.items.size();
        }

        public LertMessage getItem(int position) {
            return this.items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final LertMessage item = this.items.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = this.layoutInflater.inflate(R.layout.lv_lerts,
                        parent, false);
                viewHolder = new ViewHolder();
                viewHolder.userImage = convertView
                        .findViewById(R.id.lert_user_image);
                viewHolder.username = convertView
                        .findViewById(R.id.lert_username);
                viewHolder.userTel = convertView
                        .findViewById(R.id.lert_icon_call);
                viewHolder.datePosted = convertView
                        .findViewById(R.id.lert_date_posted);
                viewHolder.lertMessage = convertView
                        .findViewById(R.id.lert_message);
                viewHolder.lertImage = convertView
                        .findViewById(R.id.lert_image);
                viewHolder.likeCommentInfo = convertView
                        .findViewById(R.id.lert_like_comment_info);
                viewHolder.stationName = convertView
                        .findViewById(R.id.lert_station_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The default picture is set before the async load, so a recycled row never shows the
            // previous lert's user while the download is in progress.
            viewHolder.userImage.setImageResource(R.drawable.default_user);
            if (!item.getUserImageUrl().equals("")) {
                imageLoader.displayImage(viewHolder.userImage,
                        item.getUserImageUrl());
            }
            // The lert image is set visible or gone on every bind, so a recycled row cannot keep
            // the last lert's image state.
            if (!item.getLertImageUrl().equals("")) {
                viewHolder.lertImage.setVisibility(View.VISIBLE);
                viewHolder.lertImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Lerts.this,
                                LertDetails.class);
                        // The lert goes to LertDetails as the "lert" parcelable, which LertDetails
                        // reads from its intent extras.
                        intent.putExtra("lert", item);
                        startActivityForResult(intent, 0);
                    }
                });
                imageLoader.displayImage(viewHolder.lertImage,
                        item.getLertImageUrl());
            } else {
                viewHolder.lertImage.setVisibility(View.GONE);
            }
            viewHolder.username.setText(item.getUsername());
            viewHolder.datePosted.setText(item.getSharedDatetime());

            // Same message order as the details header: note detail first, then the plain note,
            // then the default string when formatting throws or both are empty.
            if (item.getNoteDetail() != null) {
                try {
                    String message = item.getNoteDetail().toDisplay();
                    viewHolder.lertMessage.setText(message);
                } catch (Exception e) {
                    viewHolder.lertMessage
                            .setText(getString(R.string.default_lert_message));
                    e.printStackTrace();
                }
            } else if (!item.getNote().equals("")) {
                viewHolder.lertMessage.setText(item.getNote());
            } else {
                viewHolder.lertMessage
                        .setText(getString(R.string.default_lert_message));
            }
            // The number from the note detail takes priority over the poster's own number.
            // ACTION_CALL dials directly instead of opening the dialer.
            viewHolder.userTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String to = item.getUserTel();
                    if (item.getNoteDetail() != null) {
                        to = item.getNoteDetail().getTel();
                    }
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + to));
                    Lerts.this.startActivity(intent);
                }
            });
            // The trailing ">" marks the status text as a link to the details screen.
            viewHolder.likeCommentInfo.setText(item.getLastRepliedStatus() + " >");
            viewHolder.likeCommentInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Lerts.this,
                            LertDetails.class);
                    intent.putExtra("lert", item);
                    startActivityForResult(intent, 0);
                }
            });

            viewHolder.stationName.setText(item.getStationName());
            return convertView;
        }

        private class ViewHolder {
            ImageView userImage;
            TextView username;
            ImageView userTel;
            TextView datePosted;
            TextView lertMessage;
            ImageView lertImage;
            TextView likeCommentInfo;
            TextView stationName;
        }
    }
}

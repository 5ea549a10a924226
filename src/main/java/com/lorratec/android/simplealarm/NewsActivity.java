/*
 * Shows one news item whose text and image URLs arrive as intent extras, then lets the user open
 * the full article. onCreate copies the extras into fields and setupUI fills the views from them;
 * onResume calls setupUI again and loads a banner ad. Each thumbnail is downloaded on its own
 * background thread and handed back to the UI thread to be drawn with rounded corners. Tapping the
 * article thumbnail or the underlined link opens the article URL through an ACTION_VIEW intent.
 */
package com.lorratec.android.simplealarm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class NewsActivity extends Activity {
    private String mNewsSourceThumbnailUrl;
    private String mNewsSourceName;
    private String mNewsUrl;
    private String mNewsTitle;
    private String mNewsDescription;
    private String mNewsThumbnailUrl;
    /**
     * Set in setupUI. It is not written to the saved-instance bundle, so a recreated activity
     * starts again at false.
     */
    private boolean mOriginalSiteOpened = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.news);
        AlarmCommonDefs.setStatusBarColor(this, getWindow());
        Intent intent = getIntent();
        mNewsSourceThumbnailUrl = intent.getStringExtra("news_source_thumbnail");
        mNewsSourceName = intent.getStringExtra("news_source");
        mNewsUrl = intent.getStringExtra("news_url");
        mNewsTitle = intent.getStringExtra("news_title");
        mNewsDescription = intent.getStringExtra("news_description");
        mNewsThumbnailUrl = intent.getStringExtra("news_thumbnail");
        // setupUI reads the fields, so the extras must be copied into them first.
        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch this follows the call in onCreate, so setupUI runs twice and each run
        // starts its own downloads. On later resumes it refills the views from the same fields.
        setupUI();
        // A new manager is made on every resume and loads the news banner unit into the container.
        AdManager adManager = new AdManager(this, this);
        FrameLayout adContainer = findViewById(R.id.ad_view_container);
        adManager.loadAdBanner(adContainer, getString(R.string.adUnitId_news_banner));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 画面表示設定
     */
    private void setupUI() {
        ImageView newsSourceThumbnailView = findViewById(R.id.news_source_thumbnail);
        TextView newsSourceNameView = findViewById(R.id.news_source);
        TextView newsTitleView = findViewById(R.id.news_title);
        TextView newsDescriptionView = findViewById(R.id.news_description);
        ImageView newsThumbnailView = findViewById(R.id.news_thumbnail);
        TextView originalSiteLinkView = findViewById(R.id.original_site_link);
        newsSourceNameView.setText(mNewsSourceName);
        newsTitleView.setText(mNewsTitle);
        // The ellipsis resource is appended to the description.
        newsDescriptionView.setText(mNewsDescription + getString(R.string.news_description_ellipsis));
        // A missing or malformed URL (new URL(null) also throws) opens the original article
        // instead, once: returning from it shows this screen. If the source thumbnail URL fails,
        // the article thumbnail is not loaded either.
        try {
            URL sourceUrl = new URL(mNewsSourceThumbnailUrl);
            loadNetImage(sourceUrl, newsSourceThumbnailView);
            URL thumbUrl = new URL(mNewsThumbnailUrl);
            loadNetImage(thumbUrl, newsThumbnailView);
        } catch (Exception e) {
            if (!mOriginalSiteOpened) {
                mOriginalSiteOpened = true;
                jumpToOriginalSite();
            }
        }
        // Listeners are set on every setupUI call, each replacing the one set before.
        newsThumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToOriginalSite();
            }
        });
        originalSiteLinkView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        originalSiteLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToOriginalSite();
            }
        });
    }

    /**
     * ネット画像取得
     */
    private void loadNetImage(URL url, ImageView imageView) {
        // The download runs off the main thread because Android forbids network access there. The
        // finished bitmap is posted back with runOnUiThread because views may only be changed on
        // the UI thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream is = url.openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setImage(imageView, bitmap);
                        }
                    });
                } catch (Exception e) {
                    // A failure is only printed, and the image view keeps whatever it showed
                    // before.
                    System.out.println(e);
                }
            }
        };
        // This starts one plain thread per image, with no pool, so each setupUI call starts two of
        // them.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * 元記事ページを開く
     */
    private void jumpToOriginalSite() {
        // With no article URL, both the automatic open in setupUI and the tap handlers do nothing.
        if (mNewsUrl == null) {
            return;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mNewsUrl)));
    }

    private void setImage(ImageView imageView, Bitmap bitmap) {
        // Both thumbnails pass this same value unchanged to the shared rounding helper.
        float roundRatio = 0.07F;
        imageView.setImageBitmap(AlarmCommonDefs.roundCornerImage(bitmap, roundRatio));
    }

}

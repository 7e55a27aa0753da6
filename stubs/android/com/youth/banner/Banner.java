// Stand-in for the Banner view of the com.youth.banner library, which no registry here serves:
// shows one image at a time, turns to the next one every few seconds while auto-play is on, and
// reports clicks with the index of the image on show. No indicator is drawn.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private ImageLoader imageLoader;
    private final List<Object> images = new ArrayList<>();
    private final List<ImageView> imageViews = new ArrayList<>();
    private Class<?> transformer = Transformer.Default;
    private int delayTime = 2000;
    private boolean autoPlay = true;
    private int indicatorGravity;
    private OnBannerListener listener;
    private int currentIndex;
    private boolean started;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (imageViews.size() < 2) {
                return;
            }
            show((currentIndex + 1) % imageViews.size());
            scheduleTurn();
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !imageViews.isEmpty()) {
                    listener.OnBannerClick(currentIndex);
                }
            }
        });
    }

    public Banner setImageLoader(ImageLoader loader) {
        this.imageLoader = loader;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images.clear();
        if (images != null) {
            this.images.addAll(images);
        }
        return this;
    }

    public Banner setBannerAnimation(Class<?> transformer) {
        this.transformer = transformer;
        return this;
    }

    public Banner setDelayTime(int ms) {
        this.delayTime = ms;
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        this.indicatorGravity = gravity;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Builds one ImageView per image, shows the first one and starts auto-play if it is on. */
    public Banner start() {
        removeCallbacks(turnPage);
        removeAllViews();
        imageViews.clear();
        for (Object image : images) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
            imageViews.add(imageView);
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), image, imageView);
            }
        }
        started = true;
        show(0);
        scheduleTurn();
        return this;
    }

    private void show(int index) {
        currentIndex = index;
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setVisibility(i == index ? VISIBLE : GONE);
        }
    }

    private void scheduleTurn() {
        removeCallbacks(turnPage);
        if (started && autoPlay && imageViews.size() >= 2) {
            postDelayed(turnPage, Math.max(delayTime, 0));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleTurn();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }
}

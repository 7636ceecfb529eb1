/*
 * Wraps animation and Picasso image loading for views. Callback interfaces let callers hear when
 * an animation starts and ends, and a gesture listener slides a docking view off screen and back
 * as the user scrolls. The image helpers load oval, resized images or raw bitmaps through the
 * Picasso instance and the offline-aware request builder inherited from BaseAnimUtils. reveal uses
 * a circular reveal on Lollipop and newer and a fade on older releases. Each instance holds its
 * own Picasso instance and pending bitmap targets, which all loads issued through it share.
 */
package com.dormefen.android.apps.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

import com.dormefen.android.apps.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class AnimUtils extends BaseAnimUtils {

    /**
     * Used by the three-argument fadeInImage; it is set as the ImageView background only when the
     * view has none.
     */
    private static final int DEFAULT_PLACEHOLDER = R.drawable.image_placeholder_dark;

    // Picasso holds targets weakly, so pending bitmap targets are kept here until they report.
    private final Set<Target> mBitmapTargets = new HashSet<Target>();
    
    /**
     * Start and end notifications shared by animate and reveal; on the non-animating path of
     * animate both fire back to back on the calling thread.
     */
    public static interface AnimationCallbacks {
        void onStart();
        void onEnd();
    }
    
    /**
     * Receives the loaded bitmap, or null when the URL is empty or the load fails.
     */
    public static interface BitmapLoadCallbacks {
        void onBitmapLoaded(Bitmap bitmap);
    }
    
    /**
     * Slides the docking view up by mDockingHeight when the finger drags upward past the touch
     * slop, and back down when it drags downward past it; onDown returns true so the detector
     * keeps delivering the scroll events.
     */
    public static class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        
        /**
         * True between an animation's start and end callbacks; onScrolled ignores gestures while
         * it is set, so translations cannot stack.
         */
        boolean mIsAnimationRunning;
        private final int mTouchSlop;
        final View mDockingView;
        final float mDockingHeight;
        
        public ScrollGestureListener(Context context, View dockingView, float dockingHeight) {
            ViewConfiguration vc = ViewConfiguration.get(context);
            // Scaled touch slop in pixels; a scroll delta at or within it in either direction is
            // ignored.
            mTouchSlop = vc.getScaledTouchSlop();
            mDockingView = dockingView;
            mDockingHeight = dockingHeight;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY) {
            // GestureDetector reports distanceY as previous minus current position, so a positive
            // value means the finger moved up; e.g. with a slop of 16, distanceY 20 hides the
            // view, -20 shows it and 10 does nothing.
            if (distanceY > mTouchSlop) {
                onScrolled(false);
            } else if (distanceY < -mTouchSlop) {
                onScrolled(true);
            }
            return true;
        }

        @SuppressLint({ "InlinedApi", "NewApi" })
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void onScrolled(boolean scrollup) {
            // A null view or a zero docking height would leave nothing to move, so both are
            // rejected, as is any gesture during a running animation.
            if (mDockingView != null 
            && mDockingHeight != 0 
            && AppUtils.isHoneycombMR1() 
            && !mIsAnimationRunning) {
                // A Y below zero means the view is slid up, so it is only brought down while
                // hidden and only hidden while its Y is zero or more.
                if (scrollup && mDockingView.getY() < 0) {
                    translateDown(mDockingView, mDockingHeight, new AnimatorListenerAdapter() {
                        
                        @Override
                        public void onAnimationStart(Animator animation) {
                            mIsAnimationRunning = true;
                            
                            // Shrinks the view by the docking height as it moves down, undoing the
                            // growth applied when it was hidden; e.g. 1150 becomes 1000. The
                            // layout params are replaced with new FrameLayout params of
                            // match-parent width.
                            int viewHeight = mDockingView.getHeight();
                            float finalViewHeight = viewHeight - mDockingHeight;
                            mDockingView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
                                    (int) finalViewHeight));
                        }
                        
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mIsAnimationRunning = false;
                        }
                    });
                } else if (!scrollup && mDockingView.getY() >= 0) {
                    translateUp(mDockingView, mDockingHeight, new AnimatorListenerAdapter() {
                        
                        @Override
                        public void onAnimationStart(Animator animation) {
                            mIsAnimationRunning = true;
                            
                            // Grows the view by the docking height as it moves up, so its bottom
                            // edge stays in place; e.g. height 1000 and docking height 150 give
                            // 1150, with the top moved to -150.
                            int viewHeight = mDockingView.getHeight();
                            float finalViewHeight = viewHeight + mDockingHeight;
                            mDockingView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
                                    (int) finalViewHeight));
                        }
                        
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mIsAnimationRunning = false;
                        }
                    });
                }
            }
        }
    }
    
    /**
     * Evaluated once when the class loads; reveal uses it to pick the circular reveal.
     */
    private static final boolean MIN_LOLLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * Forwards a view animation's start and end to listener, replacing any listener already set on
     * the animation. When AppUtils.isHoneycomb is false the animation is skipped and onStart then
     * onEnd are called at once. listener is used without a null check, so it must be non-null.
     */
    public void animate(View view, Animation animation, final AnimationCallbacks listener) {
        if (!AppUtils.isHoneycomb()) {
            listener.onStart();
            listener.onEnd();
        } else {
            animation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    listener.onStart();
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {}
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    listener.onEnd();
                }
            });
            view.startAnimation(animation);
        }
    }
    
    /**
     * Animator counterpart of animate. It adds a listener rather than replacing one, so earlier
     * listeners still run; cancel and repeat events are not forwarded.
     */
    @SuppressLint("NewApi")
    public void animate(Animator animator, final AnimationCallbacks listener) {
        if (!AppUtils.isHoneycomb()) {
            listener.onStart();
            listener.onEnd();
        } else {
            animator.addListener(new Animator.AnimatorListener() {
                
                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onStart();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
                
                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onEnd();
                }
                
                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animator.start();
        }
    }
    
    /**
     * Translate the Y position of views.
     * @param view  - The view to animate
     * @param yBy   - The translation in the Y axis
     * @param listenerAdapter - Adapter to override onAnimationStart and onAnimationEnd
     */
    @TargetApi(12)
    public static void translateUp(final View view, final float yBy, final AnimatorListenerAdapter listenerAdapter) {
        view.animate()
        .yBy(-yBy)
        .setDuration(500)
        .setListener(listenerAdapter);
    }
    
    @TargetApi(12)
    public static void translateDown(final View view, final float yBy, final AnimatorListenerAdapter listenerAdapter) {
        view.animate()
        .yBy(yBy)
        .setDuration(500)
        .setListener(listenerAdapter);
    }

    /**
     * Uses the dark placeholder as the background and center-crops the image to the view.
     */
    public void fadeInImage(Context context, ImageView imageView, String imagePath) {
        fadeInImage(context, imageView, imagePath, DEFAULT_PLACEHOLDER, true);
    }
    
    /**
     * Loads a drawable resource as an oval, center-cropped square sized by the dimension resource;
     * hasBorder adds a 1 dp border in R.color.background, otherwise the border is 0 dp and
     * transparent.
     */
    public void fadeInRoundedImage(Context context, ImageView imageView, int resId, int dimenSizeResId, boolean hasBorder) {
        getPicasso(context).load(resId)
            .transform(new RoundedTransformationBuilder()
                .borderColor(ContextCompat.getColorStateList(context, hasBorder ? R.color.background : android.R.color.transparent))
                .borderWidthDp(hasBorder ? 1 : 0)
                .oval(true)
                .build())
            .resizeDimen(dimenSizeResId, dimenSizeResId)
            .centerCrop()
            .into(imageView);
    }
    
    /**
     * Loads in two steps: the placeholder resource is drawn first with the same oval transform,
     * and the real load of imagePath starts only once the placeholder has been set or has failed.
     * If imagePath is empty, the placeholder stays.
     */
    public void fadeInRoundedImage(final Context context, final ImageView imageView, final String imagePath, int placeHolderResId, final int dimenSizeResId, final boolean hasBorder) {
        // Show the placeholder first
        getPicasso(context).load(placeHolderResId)
            .transform(new RoundedTransformationBuilder()
                .borderColor(ContextCompat.getColorStateList(context, hasBorder ? R.color.background : android.R.color.transparent))
                .borderWidthDp(hasBorder ? 1 : 0)
                .oval(true)
                .build())
            .resizeDimen(dimenSizeResId, dimenSizeResId)
            .centerCrop()
            .into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // The actual load
                    fadeInRoundedImage(context, imageView, imagePath, dimenSizeResId, hasBorder);
                }

                @Override
                public void onError() {
                    fadeInRoundedImage(context, imageView, imagePath, dimenSizeResId, hasBorder);
                }
            });
    }

    /**
     * Goes through create, so the image is served from cache only when the device is offline; an
     * empty or null path leaves the view untouched.
     */
    public void fadeInRoundedImage(Context context, ImageView imageView, String imagePath, int dimenSizeResId, boolean hasBorder) {
        if (!TextUtils.isEmpty(imagePath)) {
            create(context, imagePath)
                .transform(new RoundedTransformationBuilder()
                    .borderColor(ContextCompat.getColorStateList(context, hasBorder ? R.color.background : android.R.color.transparent))
                    .borderWidthDp(hasBorder ? 1 : 0)
                    .oval(true)
                    .build())
                .resizeDimen(dimenSizeResId, dimenSizeResId)
                .centerCrop()
                .into(imageView);
        }
    }

    /**
     * On Lollipop and newer, shows or hides the view with a circular reveal from startRadius to
     * endRadius around the given centre. Older releases fade in when startRadius < endRadius and
     * fade out otherwise, e.g. 0 to 500 fades in and 500 to 0 fades out. callbacks may be null.
     */
    public void reveal(Context context, 
    					View view, 
    					int revealCenterX, 
    					int revealCenterY, 
    					float startRadius, 
    					float endRadius, 
    					AnimationCallbacks callbacks) {
        if (MIN_LOLLIPOP) {
        	revealLollipop(context, view, 
        			revealCenterX, 
        			revealCenterY, 
        			startRadius, 
        			endRadius, 
        			callbacks);
        } else {
        	revealPreLollipop(context, view, startRadius < endRadius, callbacks);
        }
    }
    
    /**
     * Delivers the bitmap asynchronously, or null synchronously when url is empty.
     */
    public void loadBitmap(Context context, String url, final BitmapLoadCallbacks callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onBitmapLoaded(null);
        } else {
            create(context, url)
                .into(new Target() {
                    
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        // Keeps this target strongly reachable while its load is in flight; each
                        // outcome removes it again, so the set does not grow.
                        mBitmapTargets.add(this);
                    }
                    
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        mBitmapTargets.remove(this);
                        callback.onBitmapLoaded(bitmap);
                    }
                    
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        mBitmapTargets.remove(this);
                        callback.onBitmapLoaded(null);
                    }
                });
        }
    }

    /**
     * The reveal centre and radii are not used here; a platform fade runs with the medium
     * animation time and an accelerate-decelerate curve.
     */
    private void revealPreLollipop(Context context, View view, boolean reveal, final AnimationCallbacks callbacks) {
    	Animation anim = AnimationUtils.loadAnimation(context, 
    			reveal ? android.R.anim.fade_in : android.R.anim.fade_out);
    	anim.setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
    	anim.setInterpolator(new AccelerateDecelerateInterpolator());
    	anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if (callbacks != null) {
					callbacks.onStart();
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (callbacks != null) {
					callbacks.onEnd();
				}
			}
			
		});
    	view.startAnimation(anim);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void revealLollipop(Context context, 
    						View view, 
    						int revealCenterX, 
    						int revealCenterY, 
    						float startRadius, 
    						float endRadius, 
    						final AnimationCallbacks callbacks) {
    	// The duration matches the platform medium animation time used by the fade fallback.
    	final Animator animator = ViewAnimationUtils.createCircularReveal(view, 
				revealCenterX, 
				revealCenterY, 
				startRadius, 
				endRadius)
    	.setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addListener(new Animator.AnimatorListener() {
    		
			@Override
			public void onAnimationStart(Animator animation) {
				if (callbacks != null) {
					callbacks.onStart();
				}
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if (callbacks != null) {
					callbacks.onEnd();
				}
				// Dropping the listeners after the end lets the animator release the captured
				// callbacks.
				animator.removeAllListeners();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				// A cancelled reveal is still reported as onEnd, so the caller's end work runs
				// whether the reveal completes or is interrupted.
				if (callbacks != null) {
					callbacks.onEnd();
				}
				animator.removeAllListeners();
			}
			
		});
		animator.start();
    }
}

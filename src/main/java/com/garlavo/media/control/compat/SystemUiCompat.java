/*
 * Routes system UI visibility calls through the static IMPL, picked once by SDK level when the
 * class loads. At API 16 and above, calls go to the View. Below that, every call is a no-op and
 * reports 0 or false. The file also builds show and hide flag masks for the status and navigation
 * bars, and the four precomputed masks set both bars the same way. Callers register the compat
 * listener, which the API 16 implementation wraps in a platform listener.
 */
package com.garlavo.media.control.compat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.view.View;

public class SystemUiCompat
{
	@SuppressLint("InlinedApi")
	public static final int SYSTEM_UI_FLAG_FULLSCREEN = View.SYSTEM_UI_FLAG_FULLSCREEN;

	@SuppressLint("InlinedApi")
	public static final int SYSTEM_UI_FLAG_LOW_PROFILE = View.SYSTEM_UI_FLAG_LOW_PROFILE;

	@SuppressLint("InlinedApi")
	public static final int SYSTEM_UI_FLAG_LAYOUT_STABLE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

	@SuppressLint("InlinedApi")
	public static final int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

	@SuppressLint("InlinedApi")
	public static final int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

	@SuppressLint("InlinedApi")
	public static final int SYSTEM_UI_FLAG_VISIBLE = View.SYSTEM_UI_FLAG_VISIBLE;

	@SuppressLint("InlinedApi")
	public static final int SYSTEM_UI_FLAG_HIDE_NAVIGATION = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

	@SuppressLint("InlinedApi")
	public static final int SYSTEM_UI_FLAG_IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE;

	@SuppressLint("InlinedApi")
	public static final int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	/**
	 * These masks are built from the flag fields declared above, which static initialization sets
	 * first in textual order.
	 */
	public static final int SYSTEM_UI_SHOW = generateShowFlags(false);

	public static final int SYSTEM_UI_HIDE = generateHideFlags(false);

	public static final int SYSTEM_UI_SHOW_FULL_SCREEN = generateShowFlags(true);

	public static final int SYSTEM_UI_HIDE_FULL_SCREEN = generateHideFlags(true);


	interface SystemUiCompatImpl
	{
		boolean isSystemUiSupported();

		int getSystemUiVisibility(View view);

		void setFitsSystemWindows(View view, boolean fitSystemWindows);

		void setSystemUiVisibility(View view, int flag);

		void setOnSystemUiVisibilityChangeListener(View view, OnSystemUiVisibilityChangeListenerCompat listener);
	}

	/**
	 * Assigned once in the static block below, and every public static method delegates to it.
	 */
	static SystemUiCompatImpl IMPL;

	static
	{
		if (android.os.Build.VERSION.SDK_INT >= 16)
		{
			IMPL = new JBSystemUiCompatImpl();
		} else
		{
			IMPL = new BaseSystemUiCompatImpl();
		}
	}


	public static boolean isSystemUiSupported()
	{
		return IMPL.isSystemUiSupported();
	}

	public static int getSystemUiVisibility(View view)
	{
		return IMPL.getSystemUiVisibility(view);
	}

	public static void setFitsSystemWindows(View view, boolean flag)
	{
		IMPL.setFitsSystemWindows(view, flag);
	}


	public static void setSystemUiVisibility(View view, int flag)
	{
		IMPL.setSystemUiVisibility(view, flag);
	}

	public static void setOnSystemUiVisibilityChangeListener(View view, final OnSystemUiVisibilityChangeListenerCompat listener)
	{
		IMPL.setOnSystemUiVisibilityChangeListener(view, listener);
	}

	/**
	 * SYSTEM_UI_FLAG_VISIBLE is zero, so this is true only when none of the fullscreen, low
	 * profile or hide navigation bits are set. The layout flags are ignored.
	 */
	public static final boolean isSystemUIShown(int flag)
	{
		return (flag & (SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_LOW_PROFILE | SYSTEM_UI_FLAG_HIDE_NAVIGATION)) == SYSTEM_UI_FLAG_VISIBLE;
	}

	public static final int generateShowFlags(boolean hideFullScreen)
	{
		// Applies one choice to both bars. For example, true gives VISIBLE | LAYOUT_FULLSCREEN |
		// LAYOUT_HIDE_NAVIGATION.
		return generateShowFlags(hideFullScreen, hideFullScreen);
	}

	public static final int generateShowFlags(boolean hideFullScreen, boolean hideNavigation)
	{
		// Only layout flags are added, so the bars stay visible while content is laid out behind
		// them. The hide variant also adds the flags that actually hide the bars.
		int flags = SYSTEM_UI_FLAG_VISIBLE;
		if (hideFullScreen)
		{
			flags |= SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		}
		if (hideNavigation)
		{
			flags |= SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		}
		return flags;
	}

	public static final int generateHideFlags(boolean hideFullScreen)
	{
		return generateHideFlags(hideFullScreen, hideFullScreen);
	}

	public static final int generateHideFlags(boolean hideFullScreen, boolean hideNavigation)
	{
		// Low profile is always set. Each bar adds both its hide flag and its matching layout
		// flag, so the layout does not change when the bars later reappear.
		int flags = SYSTEM_UI_FLAG_LOW_PROFILE;
		if (hideFullScreen)
		{
			flags |= SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		}
		if (hideNavigation)
		{
			flags |= SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		}
		return flags;
	}

	@TargetApi(16)
	static class JBSystemUiCompatImpl implements SystemUiCompatImpl
	{
		@Override
		public boolean isSystemUiSupported()
		{
			return true;
		}

		@Override
		public int getSystemUiVisibility(View view)
		{
			// A null view reads as 0, the same value as SYSTEM_UI_FLAG_VISIBLE.
			if (view != null)
			{
				return view.getSystemUiVisibility();
			} else
			{
				return 0;
			}
		}

		@Override
		public void setFitsSystemWindows(View view, boolean fitSystemWindows)
		{
			if (view != null)
			{
				view.setFitsSystemWindows(fitSystemWindows);
			}
		}

		@Override
		public void setSystemUiVisibility(View view, int flag)
		{
			if (view != null)
			{
				view.setSystemUiVisibility(flag);
			}
		}

		@Override
		public void setOnSystemUiVisibilityChangeListener(View view, final OnSystemUiVisibilityChangeListenerCompat listener)
		{
			if (view != null)
			{
				// A null listener still installs a wrapper. The wrapper checks for null on each
				// callback and then does nothing.
				view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
				{
					@Override
					public void onSystemUiVisibilityChange(int visibility)
					{
						if (listener != null)
						{
							listener.onSystemUiVisibilityChange(visibility);
						}
					}
				});
			}
		}
	}

	/**
	 * Used below API 16. It reports no support, reads every visibility as 0 and ignores all
	 * setters.
	 */
	static class BaseSystemUiCompatImpl implements SystemUiCompatImpl
	{
		@Override
		public boolean isSystemUiSupported()
		{
			return false;
		}

		@Override
		public int getSystemUiVisibility(View view)
		{
			return 0;
		}

		@Override
		public void setFitsSystemWindows(View view, boolean fitSystemWindows)
		{
		}

		@Override
		public void setSystemUiVisibility(View view, int flag)
		{
		}

		@Override
		public void setOnSystemUiVisibilityChangeListener(View view, OnSystemUiVisibilityChangeListenerCompat listener)
		{
		}
	}

	/**
	 * Only static members are used, so no instances are made.
	 */
	private SystemUiCompat()
	{
	}

	/**
	 * Callers implement this in place of the platform listener, and the API 16 implementation
	 * forwards each visibility change to it.
	 */
	public interface OnSystemUiVisibilityChangeListenerCompat
	{
		public void onSystemUiVisibilityChange(int visibility);
	}
}

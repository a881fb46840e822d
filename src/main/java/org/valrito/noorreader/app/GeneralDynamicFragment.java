/*
 * Hosts a paged list in a RecyclerView and switches among loading, empty, error and content views.
 * onCreateView inflates the layout and builds the adapter through the overridable createAdapter.
 * It then attaches any view factory and data loader stored earlier, so those setters work before
 * or after the view exists. The adapter reports load progress to adapterCallback and item changes
 * to observer, and both read the adapter's item count to pick the visible state. A list that
 * already holds items stays on screen through later start and failure callbacks. onDestroyView
 * detaches the observer, the loader binding and the refresh controller.
 */
package org.valrito.noorreader.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import org.valrito.android.widget.DynamicRecyclerView;
import org.valrito.noorreader.R;

import unnamed.BaseViewHolder;
import unnamed.LoadListener;
import unnamed.LoaderRecyclerAdapter;
import unnamed.AsyncLoader;
import unnamed.MessageBuilder;
import unnamed.DefaultLoaderAdapter;
import unnamed.StringUtils;
import unnamed.SwipeRefreshController;
import unnamed.ToastFactory;
import unnamed.ViewFactory;

public class GeneralDynamicFragment<V extends BaseViewHolder<D>, D> extends Fragment {

	public View loadingView, errorView, customEmptyView;
	public FrameLayout emptyFrame;
	public ImageView errorImage;
	public TextView errorText;
	public DynamicRecyclerView<V, D> recyclerView;
	public LoaderRecyclerAdapter<V, D> adapter;
	public SwipeRefreshLayout swipeRefresh;
	public SwipeRefreshController refreshHelper;
	public ViewFactory<V, D> viewFactory;
	public AsyncLoader<D> dataLoader;
	public String tag = "GeneralDynamicFragment";
	public Toast toast;
	/**
	 * Read in onCreateView and whenever a load finishes with content; it can only be changed
	 * before the view exists, see setSwipeEnabled.
	 */
	public boolean swipeEnabled = true;

	public LoadListener adapterCallback = new LoadListener() {

		@Override
		public void onLoadFinished(int loaderId, int pageSize, List items) {
			// Parsed as (items non-null and non-empty) or adapter non-empty. A page of zero items
			// still counts as content when earlier pages are held, e.g. 0 new items with 20
			// already in the adapter shows the list.
			if (items != null && items.size() != 0 || adapter.getItemCount() != 0) {
				// all fine
				hideAllStates(GeneralDynamicFragment.this);
				// Once content has arrived the pull-to-refresh gesture follows swipeEnabled.
				swipeRefresh.setEnabled(swipeEnabled);
				onDataChanged();
			} else {
				// we have no item in adapter or loaded items !!
				errorView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				emptyFrame.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoadStarted(int loaderId) {
			// The full-screen spinner is used only for an empty adapter, so later pages load
			// without hiding rows already shown.
			if (adapter.getItemCount() == 0) {
				// we have no items loaded, change to loading state
				emptyFrame.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoadFailed(int loaderId, int failureActionCode,
				String message) {
			// Errors replace the list only when nothing is shown; otherwise a non-empty message
			// goes to a toast below and loaded items stay visible.
			if (adapter.getItemCount() == 0) {
				// we're not able to load items, change to error state
				loadingView.setVisibility(View.GONE);
				emptyFrame.setVisibility(View.GONE);
				// A blank message falls back to the generic failure string from the application
				// context.
				if (StringUtils.isEmpty(message)) {
					message = ReaderApp.appContext.getString(R.string.failure_error_message);
				}
				errorText.setText(message);
				errorView.setVisibility(View.VISIBLE);
				if (errorImage != null) {
					// The drawable name comes from the absolute failure code, so codes 3 and -3
					// both look up ic_error_3.
					String action = MessageBuilder.newBuilderOf("ic_error_")
							.append(Math.abs(failureActionCode)).toString();
					int id = getResources().getIdentifier(action, "drawable",
							getContext().getPackageName()
							);
					// getIdentifier returns 0 when no drawable has that name, and the image is
					// then hidden rather than left showing an earlier one.
					if (id > 0) {
						errorImage.setImageResource(id);
						errorImage.setVisibility(View.VISIBLE);
					} else errorImage.setVisibility(View.GONE);
				}
			}
			
			else if (!StringUtils.isEmpty(message)) {
				try {
				// A toast still on screen is reused by changing its text, so repeated failures do
				// not stack new toasts.
				if((toast != null) && (toast.getView().isShown())){
						toast.setText(message);
					}
				else{
					toast =  ToastFactory.getInstance().makeMessageToast(ReaderApp.appContext, message);
					toast.show();
				}
				}catch (Exception e){
					
				}
				}
				
		}

		@Override
		public void onReset() {
		}

		@Override
		public void onLoadCanceled(int loaderId) {
			hideAllStates(GeneralDynamicFragment.this);
		}
	};

	/**
	 * Requires onCreateView to have set the three state views on the given fragment.
	 */
	public static void hideAllStates(GeneralDynamicFragment<?, ?> fragment) {
		fragment.loadingView.setVisibility(View.GONE);
		fragment.emptyFrame.setVisibility(View.GONE);
		fragment.errorView.setVisibility(View.GONE);
	}

	public RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			// Any insertion that leaves the adapter non-empty clears the overlay states, including
			// items added outside a load callback.
			if (getAdapter().getItemCount() > 0) {
				hideAllStates(GeneralDynamicFragment.this);
			}
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			// Removing the last item switches to the empty state even though no load ran.
			if (getAdapter().getItemCount() == 0) {
				// we have no items loaded, change to empty State
				errorView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				emptyFrame.setVisibility(View.VISIBLE);
			}
		}

	};

	public LoaderRecyclerAdapter<V, D> getAdapter() {
		return adapter;
	}

	public AsyncLoader<D> getDataLoader() {
		// Prefers the loader the adapter actually holds; the field is returned only before the
		// adapter exists or while it has no loader.
		return adapter != null && adapter.loader != null ? adapter.loader
				: dataLoader;
	}

	/**
	 * Override point for a custom adapter; it runs once per onCreateView, before the loader and
	 * view factory are attached.
	 */
	public DefaultLoaderAdapter<V, D> createAdapter(Context context) {
		return new DefaultLoaderAdapter<V, D>(context);
	}

	public void reloadAdapter(boolean onlyIfEmpty) {
		// With onlyIfEmpty true a restart happens only when the adapter holds no items, e.g.
		// returning to a populated list reloads nothing.
		if (adapter != null && (!onlyIfEmpty || adapter.getItemCount() == 0)) {
			adapter.restart();
		}
	}

	public int getLayoutId() {
		return R.layout.fragment_recycler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(getLayoutId(),
				container, false);
		recyclerView = (DynamicRecyclerView<V, D>) result
				.findViewById(R.id.recyclerView);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setLoadingFooterView(result
				.findViewById(R.id.footerLoadingView));

		loadingView = result.findViewById(R.id.loadingView);
		emptyFrame = (FrameLayout) result.findViewById(R.id.emptyView);
		// customEmptyView must be assigned before the view is created to replace the default empty
		// content.
		if (customEmptyView != null) {
			emptyFrame.removeAllViews();
			emptyFrame.addView(customEmptyView);
		} else if (StringUtils.isNotEmpty(null)) {
			TextView tv = (TextView) emptyFrame.findViewById(R.id.txt_error);
			tv.setText(null);
		}

		errorView = result.findViewById(R.id.msgView);
		errorText = (TextView) result.findViewById(R.id.txtMessage);
		errorImage = (ImageView) result.findViewById(R.id.image);
		View retry = errorView.findViewById(R.id.retryButton);
		retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when a loader was stored in the field; reset clears current data
				// before startLoading requests it again.
				if (dataLoader != null) {
					LoaderRecyclerAdapter<V, D> adapter = getAdapter();
					adapter.reset();
					adapter.startLoading();
				}
			}
		});
		// A new adapter is made on every view creation, so the loader, view factory and observer
		// are attached to it again below.
		adapter = createAdapter(getContext());
		recyclerView.setAdapter(adapter);
		adapter.addListener(adapterCallback);
		swipeRefresh = (SwipeRefreshLayout) result
				.findViewById(R.id.swipeRefresh);
		swipeRefresh.setColorSchemeResources(R.color.accentColor, R.color.secondaryColor,
				R.color.secondaryColor, R.color.accentColor);
		refreshHelper = new SwipeRefreshController(adapter, swipeRefresh);
		refreshHelper.busy();
		swipeRefresh.setEnabled(swipeEnabled);
		setExtraCallback(viewFactory);
		// Applies a loader stored before the view existed, since setDataLoader skips the adapter
		// step while adapter is null.
		setDataLoader(dataLoader);
		getAdapter().registerAdapterDataObserver(observer);
		return result;
	}

	public GeneralDynamicFragment<V, D> setDataLoader(
			AsyncLoader<D> dataLoader) {
		this.dataLoader = dataLoader;
		LoaderRecyclerAdapter<V, D> adapter = this.adapter;
		// Rebinding happens only when the loader changed or is being cleared; setting the same
		// loader again leaves the adapter and its data untouched.
		if (adapter != null
				&& (dataLoader == null || !dataLoader
						.equals(adapter.loader))) {
			// The old loader is detached before the new one registers the adapter's callbacks
			// under its own id, and reset then drops items from the previous source.
			adapter.unsetDataLoader(true);
			adapter.loader = dataLoader;
			if (dataLoader != null) {
				dataLoader
						.registerListener(dataLoader.getId(), adapter.loaderCallbacks);
			}
			adapter.reset();
		}
		return this;
	}

	public GeneralDynamicFragment setSwipeEnabled(boolean swipeEnabled) {
		// swipeRefresh is assigned in onCreateView, so this throws once the view has been created.
		if (this.swipeRefresh != null) {
			throw new UnsupportedOperationException(
					"this function should be called befor create of fragment");
		}
		this.swipeEnabled = swipeEnabled;
		return this;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes, in turn, the observer registration, the adapter's loader binding and the refresh
		// controller set up in onCreateView.
		getAdapter().unregisterAdapterDataObserver(observer);
		if (adapter.loader != null) {
			adapter.unsetDataLoader(true);
		}
		if (refreshHelper != null) {
			refreshHelper.free();
		}
	}

	public GeneralDynamicFragment<V, D> setExtraCallback(
			ViewFactory<V, D> viewFactory) {
		this.viewFactory = viewFactory;
		if (adapter != null) {
			// Pushes the factory into a live adapter; before the view exists it is only stored and
			// onCreateView applies it.
			adapter.viewFactory = viewFactory;
		}
		return this;
	}

	/**
	 * Restarts whether or not items are present, unlike reloadAdapter(true).
	 */
	public void refresh() {
		reloadAdapter(false);
	}

	/**
	 * Subclass hook, called after a load finishes with content and the state views are hidden.
	 */
	public void onDataChanged() {
	}
}

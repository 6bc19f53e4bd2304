/*
 * Shows the teachers list returned by the "cours_tel_teachers" request, optionally narrowed by an
 * activity sheet or by a date and slot passed in through setFilter. onCreateView builds the filter
 * chips, loader and list, then starts the fetch. The success callback hands the Glist to
 * updateList, which keeps it and feeds the adapter. Tapping a row or its book button opens the
 * teacher profile with the whole list and the tapped index, using request code 951. A filter chip
 * tap closes the host activity with CANCEL_CRIT.
 */
package com.braririx.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.model.ActivitySheet;
import com.braririx.data.model.Cours;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.Slot;
import com.braririx.data.model.Teacher;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.support.SimpleListAdapter;
import com.braririx.ui.views.FontTextView;

import java.util.Date;
import java.util.HashMap;

public class CoursTelTabTeachersFragment extends BaseFragment<DataObject> {

	/**
	 * Used as the actual-image scale type for both the avatar and the flag, and as the flag
	 * placeholder's scale type.
	 */
	public ScalingUtils.ScaleType draweeScale = ScalingUtils.ScaleType.FOCUS_CROP;

	private DisplayImageOptions options;

	private RelativeLayout loader;

	// criterias
	private ActivitySheet activitySheet;

	/**
	 * Date and slot criteria from setFilter; they are sent to the server and to the profile only
	 * when both are set, and critSlot alone decides the onActivityResult branch and the book
	 * button's forcePlanning flag.
	 */
	private Date critDate;
	private Slot critSlot;

	// widgets
	private LinearLayout filters;
	private ListView listView;

	private SimpleListAdapter<Teacher> listAdapter;
	/**
	 * Last list received, kept so goToTeacherDetail can pass it whole with an index that matches
	 * the adapter's order.
	 */
	private Glist<Teacher> teachers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ui
		View view = inflater.inflate(R.layout.fragment_courstel_tab_teachers, container, false);
		// bindUI reads the criteria to build the chips, so setFilter has to run before the view is
		// created for them to show.
		bindUI(view);

		// options for thumbs
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();

		// global call
		fetchTeachers();

		return view;
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 951 is the code used by both goToTeacherDetail and goToBook.
		if (requestCode == 951) {
			if (resultCode == Activity.RESULT_OK) {
				// With a slot chosen, an OK result is reported to a CoursTelTeachersActivity host
				// as a completed booking; without one, the list is requested again.
				if (critSlot != null) {
					if (getActivity() != null && getActivity() instanceof CoursTelTeachersActivity) {
						((CoursTelTeachersActivity) getActivity()).bookComplete();
					}
				} else {
					fetchTeachers();
				}
			}
		}
	}




	// Bind & layout
	private void bindUI(View view) {
		listView = view.findViewById(R.id.listView);

		filters = view.findViewById(R.id.filters);

		// One chip per criterion; an activity sheet and a date can both produce a chip.
		if (activitySheet != null) {
			ConstraintLayout vFilter = (ConstraintLayout)getLayoutInflater().inflate(R.layout.view_filter_activitysheet, filters, false);
			FontTextView lbl = vFilter.findViewById(R.id.lbl);
			if (lbl != null) {
				lbl.setText(activitySheet.getTitle());
			}
			filters.addView(vFilter);

			// Either chip clears every criterion at once, by ending the host activity rather than
			// editing local state.
			vFilter.setOnClickListener(view12 -> cancelCrit());
		}
		if (critDate != null) {
			ConstraintLayout vFilter = (ConstraintLayout)getLayoutInflater().inflate(R.layout.view_filter_date_slot, filters, false);
			FontTextView lbl = vFilter.findViewById(R.id.lbl);
			if (lbl != null) {
				// The slot may be null here; only the date is checked.
				lbl.setText(Utils.stringFor(getContext(), critDate, critSlot));
			}
			filters.addView(vFilter);

			vFilter.setOnClickListener(view1 -> cancelCrit());
		}



		// The loader starts hidden; the fetch shows it.
		setupLoader(view);
		setupList();

	}

	/**
	 * Returns an empty intent with CANCEL_CRIT; nothing happens if the fragment is detached.
	 */
	private void cancelCrit() {
		Activity activity = getActivity();
		if (activity != null) {
			Intent rIntent = new Intent();
			activity.setResult(CoursTelTeacherProfile.CANCEL_CRIT, rIntent);
			activity.finish();
		}
	}



	// UPDATE UI
	private void updateList(Glist<Teacher> teachers) {
		// Stored before the adapter is updated so a later row tap indexes into the same list.
		this.teachers = teachers;
		listAdapter.setItems(teachers.getList());
	}




	// set criterias
	public void setFilter(ActivitySheet activity) {
		// Stored only; it takes effect on the next bindUI or goToTeacherDetail.
		this.activitySheet = activity;
	}

	/**
	 * A date without a slot still produces a chip, but the request and the profile intent ignore
	 * it.
	 */
	public void setFilter(Date date, Slot slot) {
		this.critDate = date;
		this.critSlot = slot;
	}




	// List manager
	private void setupList() {
		listAdapter = new SimpleListAdapter<>(getActivity(), R.layout.list_item_teacher, new TeacherItemViewHolder());
		listView.setAdapter(listAdapter);

		// A row tap always opens the profile with forcePlanning false.
		listView.setOnItemClickListener((parent, view, position, id) -> goToTeacherDetail(position, false));
	}

	private void goToTeacherDetail(int position, boolean anySlot) {
		Intent intent = new Intent(getActivity(), CoursTelTeacherProfile.class);
		intent.putExtra("teachers", teachers);
		intent.putExtra("idxTeacher", position);
		intent.putExtra("forcePlanning", anySlot);

		// The activity sheet takes precedence: date and slot are forwarded only when there is no
		// sheet and both are set.
		if (activitySheet != null) {
			intent.putExtra("activitySheet", activitySheet);
		} else {
			if (critDate != null && critSlot != null) {
				intent.putExtra("critDate", critDate);
				intent.putExtra("critSlot", critSlot);
			}
		}

		// Started from the host activity with code 951.
		getActivity().startActivityForResult(intent, 951);
	}

	/**
	 * Date and slot come from the teacher object, not from this fragment's criteria.
	 */
	private void goToBook(Cours cours, Teacher teacher) {
		Intent intent = new Intent(getActivity(), CoursTelBookActivity.class);

		intent.putExtra("teacher", teacher);
		intent.putExtra("idCours", cours.getIdCours());

		intent.putExtra("critDate", teacher.getDate());
		intent.putExtra("critSlot", teacher.getSlot());

		if (activitySheet != null) {
			intent.putExtra("activitySheet", activitySheet);
		}

		getActivity().startActivityForResult(intent, 951);
	}


	// REST calls

	private void fetchTeachers() {
		try {

			// Build parameters
			HashMap<String, Object> params = new HashMap<String, Object>();

			// Without both criteria the parameter map stays empty and the request is unfiltered.
			if (critDate != null && critSlot != null) {
				params.put("date", Utils.wsSlotsFor(critDate));
				params.put("slot", critSlot.getId());
			}

			loaderVisibility(View.VISIBLE);

			// Request
			SevenAPI req = new SevenAPI((Application) getActivity().getApplication(), "cours_tel_teachers", params, null, new CallbackInterface() {

				@Override
				public void onSuccess(DataObject obj) {
					// A result arriving after detach is dropped.
					Activity activity = getActivity();
					if (activity == null)
						return;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loaderVisibility(View.GONE);
							// The cast relies on the "cours_tel_teachers" response being parsed as
							// a Glist of Teacher.
							updateList((Glist<Teacher>) obj);
						}
					});
				}

				@Override
				public void onFailure(DataError error) {
					// loaderVisibility posts to the UI thread itself, so this call does not need a
					// runOnUiThread wrapper.
					loaderVisibility(View.GONE);
					Utils.defaultErrorHandler(getActivity(), error);
				}
			});
			req.getReq();

		} catch (Exception e) {
		}
	}

	/**
	 * Pre-books using the teacher's own date, id and slot; the Cours returned on success is passed
	 * with the teacher to goToBook.
	 */
	private void actionPrebook(final Teacher teacher) {
		try {

			// Build parameters
			HashMap<String, Object> params = new HashMap<String, Object>();

			params.put("date", Utils.wsSlotsFor(teacher.getDate()));
			params.put("idprof", teacher.getId());
			params.put("slot", teacher.getSlot().getId());

			loaderVisibility(View.VISIBLE);

			// Request
			SevenAPI req = new SevenAPI((Application) getActivity().getApplication(), "cours_tel_pre_booking", params, null, new CallbackInterface() {

				@Override
				public void onSuccess(DataObject obj) {

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loaderVisibility(View.GONE);
							goToBook((Cours) obj, teacher);
						}
					});
				}

				@Override
				public void onFailure(final DataError error) {
					try {
						if (getActivity() == null)
							return;

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loaderVisibility(View.GONE);
								Utils.defaultErrorHandler(getActivity(), error);
							}
						});
					} catch (Exception e) {
					}
				}
			});
			req.getReq();

		} catch (Exception e) {
		}
	}


	// Loader & errors
	private void setupLoader(View rootView) {
		loader = (RelativeLayout) rootView.findViewById(R.id.loader);
		if (loader != null)
			loader.setVisibility(View.GONE);
	}

	/**
	 * Posts to the UI thread so request callbacks can call it; it sets the spinner and its
	 * container together. It does nothing without a loader view, and a null activity's exception
	 * is swallowed.
	 */
	private void loaderVisibility(final int visibility) {

		try {
			if (loader != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						ProgressBar myLoader = ((ProgressBar) loader.findViewById(R.id.view_spinner));
						if (myLoader != null)
							myLoader.setVisibility(visibility);
						loader.setVisibility(visibility);

					}
				});
			}
		} catch (Exception e) {
		}
	}



	// tracking
	@Override
	public String currentPageName() {
		// Page name reported for tracking.
		return "coursTelByTeacher";
	}


	// Teacher item holder
	private class TeacherItemViewHolder implements IViewHolder<Teacher> {

		FontTextView firstname;
		FontTextView description;
		FontTextView nbNote;
		FontTextView availability;

		ImageView star1;
		ImageView star2;
		ImageView star3;
		ImageView star4;
		ImageView star5;

		SimpleDraweeView avatar;
		SimpleDraweeView flag;

		Button btBook;


		@Override
		public IViewHolder<Teacher> createForView(View view) {
			// A fresh holder is filled here; the factory instance's own view fields stay null.
			TeacherItemViewHolder viewHolder = new TeacherItemViewHolder();

			// ui
			viewHolder.avatar = view.findViewById(R.id.avatar);
			if (viewHolder.avatar != null) {
				GenericDraweeHierarchy hierarchy = viewHolder.avatar.getHierarchy();
				if (hierarchy != null) {
					hierarchy.setActualImageScaleType(draweeScale);
				}
			}

			// ui
			viewHolder.flag = view.findViewById(R.id.flag);
			if (viewHolder.flag != null) {
				GenericDraweeHierarchy hierarchy = viewHolder.flag.getHierarchy();
				if (hierarchy != null) {
					// The flag gets a placeholder drawable and a 300 px corner radius, which
					// renders it round at normal flag sizes.
					hierarchy.setPlaceholderImage(Utils.d(getActivity(), R.drawable.flag), draweeScale);
					hierarchy.setActualImageScaleType(draweeScale);

					RoundingParams rp = new RoundingParams();
					rp.setCornersRadius(300);
					hierarchy.setRoundingParams(rp);
				}
			}

			viewHolder.star1 = view.findViewById(R.id.star1);
			viewHolder.star2 = view.findViewById(R.id.star2);
			viewHolder.star3 = view.findViewById(R.id.star3);
			viewHolder.star4 = view.findViewById(R.id.star4);
			viewHolder.star5 = view.findViewById(R.id.star5);

			viewHolder.firstname = view.findViewById(R.id.firstname);
			viewHolder.description = view.findViewById(R.id.description);
			viewHolder.nbNote = view.findViewById(R.id.nbNote);
			viewHolder.availability = view.findViewById(R.id.availability);

			viewHolder.btBook = view.findViewById(R.id.btBook);
			// The label comes from Support with a string-resource fallback, and its first letter
			// is upper-cased.
			viewHolder.btBook.setText(Utils.firstUCase(Support.getText(getActivity(), "interface.cours_tel_book", R.string.KEY_TITLE_COURSTEL_BOOK)));


			// Availability is hidden when a specific date and slot are already chosen.
			viewHolder.availability.setVisibility(critDate != null && critSlot != null ? View.GONE : View.VISIBLE);

			return viewHolder;
		}

		@Override
		public void update(final Teacher teacher, final int pos) {
			Uri flagUri = null;
			// getFlag must not be null; an empty flag leaves the view INVISIBLE, so it still takes
			// up its space.
			if (teacher.getFlag().isEmpty() == false)
				flagUri = Uri.parse(teacher.getFlag());
			if (flagUri != null) {
				flag.setImageURI(flagUri);
			}
			flag.setVisibility(flagUri != null ? View.VISIBLE : View.INVISIBLE);

			//stars
			star1.setImageDrawable(Utils.d(getActivity(), getStarRes(teacher.getStars(), 1)));
			star2.setImageDrawable(Utils.d(getActivity(), getStarRes(teacher.getStars(), 2)));
			star3.setImageDrawable(Utils.d(getActivity(), getStarRes(teacher.getStars(), 3)));
			star4.setImageDrawable(Utils.d(getActivity(), getStarRes(teacher.getStars(), 4)));
			star5.setImageDrawable(Utils.d(getActivity(), getStarRes(teacher.getStars(), 5)));

			firstname.setText(teacher.getFirstname());
			description.setText(teacher.getDescription());
			// For example, a note of 12 shows as "(12)".
			nbNote.setText(String.format("(%d)", teacher.getNote()));
			availability.setText(teacher.getRemaining());

			// avatar
			Uri avatarUri  = teacher.getAvatar() != null ? Uri.parse(teacher.getAvatar()) : null ;

			if (avatarUri != null) {
				avatar.setImageURI(avatarUri);
			}

			// book
			btBook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// forcePlanning is true when no slot criterion exists, so the profile opens on
					// its planning.
					goToTeacherDetail(pos, critSlot == null);
				}
			});

		}

		/**
		 * Picks the drawable for star position star. For example, with stars 3.5, positions 1 to 3
		 * are full, position 4 (diff 0.5) is starsd, and position 5 (diff 1.5) is star0. Exact
		 * equality means only quarter steps match a partial drawable: with 3.6, position 4 (diff
		 * 0.4) falls to star0.
		 */
		private int getStarRes(double stars, int star) {
			if (stars >= (double) star) {
				return R.drawable.star1;
			} else {
				double diff = (double) star - stars;

				if (diff == 0.75) {
					return R.drawable.starsq;
				} else if (diff == 0.5) {
					return R.drawable.starsd;
				} else if (diff == 0.25) {
					return R.drawable.starstq;
				} else {
					return R.drawable.star0;
				}
			}
		}

	}

}

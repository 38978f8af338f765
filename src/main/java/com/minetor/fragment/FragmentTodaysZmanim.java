/*
 * Displays one day's halachic times as a list. The fragment reads a Calendar from its arguments
 * and asks the application for a ComplexZmanimCalendar for that date. It turns selected zmanim
 * into rows of label plus formatted time and hands them to a TodaysZmanimAdapter on the ListView.
 * onCreateView must run first, because onActivityCreated writes into the ListView that
 * onCreateView finds. The application's GRA setting decides which pair of latest-Shma and
 * latest-Shacharit rows appears.
 */
package com.minetor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.minetor.R;
import com.minetor.application.MineTorApplication;
import com.minetor.model.TodaysZmanimModel;
import com.minetor.model.TodaysZmanimModel.Zmanim;
import com.minetor.view.TodaysZmanimAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import com.kosherjava.zmanim.ComplexZmanimCalendar;

/**
 * Shows one day's zmanim in a list, for the Calendar passed to the constructor. The calendar is
 * kept in the arguments, so the system can recreate the fragment through the empty constructor.
 */
public class FragmentTodaysZmanim extends Fragment {
	/**
	 * Bundle key under which the constructor stores the Calendar and from which onActivityCreated
	 * reads it back.
	 */
	private static final String ARG_CALENDAR = "calendar";

	private Calendar calendar;
	
	private TodaysZmanimAdapter adapter;

	private MineTorApplication app;
	private ListView listTodaysZmanim;
	
	public FragmentTodaysZmanim() {
	}

	/**
	 * The date goes into the argument Bundle rather than a field. onActivityCreated reads it from
	 * there, so the empty constructor alone is not enough unless arguments are set separately.
	 */
	public FragmentTodaysZmanim(Calendar calendar) {
		Bundle args = new Bundle();
		args.putSerializable(ARG_CALENDAR, calendar);
		setArguments(args);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		app = (MineTorApplication) getActivity().getApplication();
		calendar = (Calendar) getArguments().getSerializable(ARG_CALENDAR);

        // When this yields null, initZmanims returns null and no adapter is set, so the list stays
        // empty.
        ComplexZmanimCalendar czc = app.getZmanimCalendar(calendar);
        
        ArrayList<TodaysZmanimModel> todaysModel = initZmanims(czc, app.isGra());
        
        if (todaysModel != null) {
            adapter = new TodaysZmanimAdapter(todaysModel, getActivity());
    		listTodaysZmanim.setAdapter(adapter);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_todays_zmanim, container, false);

		listTodaysZmanim = (ListView) v.findViewById(R.id.list_todays_zmanim);
        return v;
    }

	/**
	 * Builds 14 rows in display order when czc is non-null: four morning times, then two chosen by
	 * gra (GRA or MGA 72-minute variants), then eight from midday to nightfall. Returns null for a
	 * null czc.
	 */
	private ArrayList<TodaysZmanimModel> initZmanims(ComplexZmanimCalendar czc, boolean gra) {
        
        ArrayList<TodaysZmanimModel> todaysModel = null;

        if (czc != null) {

        	todaysModel = new ArrayList<TodaysZmanimModel>();
        	
            todaysModel.add(getZman(Zmanim.ALOS_16_1_DEGREES, czc.getAlos16Point1Degrees()));
            todaysModel.add(getZman(Zmanim.ALOS_72_MINS, czc.getAlos72()));
            todaysModel.add(getZman(Zmanim.EARLIEST_SHMA_TEFILLIN_10_2, czc.getMisheyakir10Point2Degrees()));
            todaysModel.add(getZman(Zmanim.NEITZ, czc.getSunrise()));
            
            if (gra) {
                todaysModel.add(getZman(Zmanim.LATEST_SHMA_GRA, czc.getSofZmanShmaGRA()));
                todaysModel.add(getZman(Zmanim.LATEST_SHACHARIT_GRA, czc.getSofZmanTfilaGRA()));
            } else {
                todaysModel.add(getZman(Zmanim.LATEST_SHMA_MGA, czc.getSofZmanShmaMGA72Minutes()));
                todaysModel.add(getZman(Zmanim.LATEST_SHACHARIT_MGA, czc.getSofZmanTfilaMGA72Minutes()));
            }
            
            todaysModel.add(getZman(Zmanim.CHATZOT, czc.getChatzos()));
            todaysModel.add(getZman(Zmanim.EARLIEST_MINCHA, czc.getMinchaGedola()));
            todaysModel.add(getZman(Zmanim.MINCHA_KETANA, czc.getMinchaKetana()));
            todaysModel.add(getZman(Zmanim.PLAG_HAMINCHA, czc.getPlagHamincha()));
            todaysModel.add(getZman(Zmanim.SHKIA, czc.getSunset()));
            todaysModel.add(getZman(Zmanim.TZAIS_18_MINS, czc.getTzaisGeonim4Point61Degrees()));
            todaysModel.add(getZman(Zmanim.TZAIS_8_5_DEG, czc.getTzaisGeonim8Point5Degrees()));
            todaysModel.add(getZman(Zmanim.TZAIS_72_MINS, czc.getTzais72()));

        }
        
        return todaysModel;
    }

	/**
	 * time must be non-null, since its epoch milliseconds are read directly and then formatted by
	 * TodaysZmanimModel.
	 */
	private TodaysZmanimModel getZman(String name, Date time) {
		return new TodaysZmanimModel(name, time.getTime());
	}
}

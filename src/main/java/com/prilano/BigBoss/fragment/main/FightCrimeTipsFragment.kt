/*
 * Shows a paged list of tips in a RecyclerView. onViewCreated builds a LivePagedListBuilder over
 * SubRedditDataSourceFactory and feeds each PagedList to ConcertAdapter. Separately, it follows
 * the factory's current data source and passes that source's network state to the adapter. Both
 * observers are tied to the view's lifecycle, so they stop when the view is destroyed and are
 * added again when it is recreated. onAttach requires the host to implement
 * OnFragmentInteractionListener.
 */
package com.prilano.BigBoss.fragment.main

import android.arch.lifecycle.Observer
import android.arch.paging.LivePagedListBuilder
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.prilano.BigBoss.R

import tracker.spend.ck.com.bottomnavigationtemplate.main.pagination.SubRedditDataSourceFactory

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The fight-crime tips tab: the inbox pages of tips, loaded as the list nears its end. A tap
 * opens the tip in WebViewActivity (ConcertAdapter).
 */
class FightCrimeTipsFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are absent when the fragment is built without newInstance, and the params then
        // stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_fight_crime_tips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // activity is already set here because onViewCreated runs after onAttach.
        val adapter = ConcertAdapter(activity)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter

        val factory = SubRedditDataSourceFactory()
        // The server's inbox pages hold 10 tips.
        LivePagedListBuilder(factory, 10).build().observe(viewLifecycleOwner, Observer { adapter.submitList(it) })
        // The factory's source can change, so its networkState is observed through sourceLiveData
        // rather than read once. Each emitted source gets its own observer, and a null source or
        // state is skipped.
        factory.sourceLiveData.observe(viewLifecycleOwner, Observer { source ->
            source?.networkState?.observe(viewLifecycleOwner, Observer { adapter.setNetworkState(it) })
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        fun newInstance(param1: String?, param2: String?) =
                FightCrimeTipsFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}

/*
 * Shows, in a bottom sheet, the blocked connections recorded for the page that the shared view
 * model marks as current. onCreateView inflates the binding, wires the dismiss button and the
 * list, then observes the page results; each emission looks up the current URL's entry, rewrites
 * the title lines and refills the adapter. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.cytano.gallery.activity.browser

import app.adblock.ui.ConnectionAdapter
import app.adblock.ui.ConnectionViewModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cytano.gallery.preview.R
import app.ui.binding.BlockingBottomSheetBinding

class ConnectionsSheet : BottomSheetDialogFragment() {
    private var _binding: BlockingBottomSheetBinding? = null
    /**
     * Throws if read outside the view's lifetime, because _binding is null before onCreateView and
     * after onDestroyView.
     */
    private val binding get() = _binding!!
    private lateinit var recyclerViewAdapter: ConnectionAdapter
    /**
     * Scoped to the hosting activity, so the sheet reads the same instance the activity and its
     * other fragments use.
     */
    private val viewModel by activityViewModels<ConnectionViewModel>()

    companion object Factory {
        fun create(): ConnectionsSheet {
            return ConnectionsSheet()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = BlockingBottomSheetBinding.inflate(inflater, container, false)

        binding.dismissBtn.setOnClickListener {
            dismiss()
        }

        binding.blockedList.also { list ->
            recyclerViewAdapter = ConnectionAdapter(inflater)
            list.adapter = recyclerViewAdapter
            list.layoutManager = LinearLayoutManager(requireContext())
        }

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // binding is not read after it is cleared. With no current URL, the whole update is
        // skipped.
        viewModel.pageResults().observe(viewLifecycleOwner) { infoMap ->
            val pageUrl = viewModel.currentUrl().value ?: return@observe
            val info = infoMap[pageUrl]
            if (info != null) {
                val blockedCnt = info.blockedUrlMap.size
                // For example, 3 blocked URLs and 7 blocked of 40 requests give a title with 3 and
                // a description of "7 … / 40 …"; with zero requests, the empty text is shown
                // instead.
                if (info.allRequests > 0) {
                    binding.title.text = "${getString(R.string.blocked)} ${blockedCnt} ${
                        getString(R.string.connections)
                    }"
                    binding.titleDescription.text = "${info.blockedRequests} ${
                        getString(R.string.times_blocked)
                    } / ${info.allRequests} ${getString(R.string.requests)}"
                } else {
                    binding.title.text = getString(R.string.empty)
                    binding.titleDescription.text = ""
                }
            }
            // Runs even when the page has no entry; the list then keeps its previous items.
            updateConnections()
        }

        return binding.root
    }

    private fun updateConnections() {
        val pageUrl = viewModel.currentUrl().value
        val requests = viewModel.pageResults().value?.get(pageUrl)?.blockedUrlMap
        if (requests != null) {
            recyclerViewAdapter.setItems(requests)
            // Redraws every row, since no finer change is reported.
            recyclerViewAdapter.notifyDataSetChanged()
        }
    }
}

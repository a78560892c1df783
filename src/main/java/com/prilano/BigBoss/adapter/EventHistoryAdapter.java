/*
 * Shows a paged history of events in a RecyclerView and picks one of three row layouts per entry:
 * a null entry is a loading row, an entry of type FORGOT_PIN gets the pin layout, and every other
 * entry is a content row. Binding fills the avatar, title and date text from the entry's emergency
 * case or pin record. For case events it also sets a tap that opens an info screen with the case
 * attached. When the row two from the end is bound, the registered listener is asked for more. The
 * adapter keeps the caller's list itself, not a copy, so entries the caller adds to that list show
 * once the adapter is notified.
 */
package com.prilano.BigBoss.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.activity.overrite.OverriteInfoActivity;
import com.prilano.BigBoss.activity.panic.PanicInfoActivity;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.model.EventHistory;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;
import com.prilano.BigBoss.util.StringUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EventHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the caller's list in the constructor. A null element stands for the loading row
     * and is never passed to setData.
     */
    List<EventHistory> items = new ArrayList<>();
    Context mContext;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; they only need to differ from one another.
     */
    private int CONTENT = 1;
    private int LOADING = 2;
    private int FORGOT_PIN = 3;
    /**
     * Optional; while it is null, reaching the end of the list asks for nothing.
     */
    Listener listener;

    public EventHistoryAdapter(Context mContext, List<EventHistory> items) {
        this.mContext = mContext;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type inflates its own layout, but all three share one ViewHolder class. Loading
        // rows are never bound, so only the content and pin layouts have their name, description
        // and avatar views read.
        if (viewType == CONTENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_history, parent, false);
            return new ViewHolder(view);
        } else if (viewType == LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_loading, parent, false);
            return new ViewHolder(view);
        } else if (viewType == FORGOT_PIN) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_forgot_pin, parent, false);
            return new ViewHolder(view);
        }
        return null;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the list, so a null loading entry is never handed to
        // setData.
        int viewType = getItemViewType(position);
        if (viewType == CONTENT) {
            EventHistory item = items.get(position);
            ((ViewHolder) holder).setData(position, item);
        } else if (viewType == FORGOT_PIN) {
            EventHistory item = items.get(position);
            ((ViewHolder) holder).setData(position, item);
        }

        // Fires when the second-to-last position is bound, e.g. with 20 entries at position 18, so
        // the next page is requested before the last row shows. It fires again on each rebind of
        // that position, and never for a list of one entry, where the target is -1.
        if (position == getItemCount() - 2 && listener != null) {
            listener.onLoadMore();
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The null test must come first, because the next test reads the entry's type field.
        if (items.get(position) == null) {
            return LOADING;
        }
        // Exact string match; any other type, such as PANIC or OVERRIDE, falls through to the
        // content layout.
        if (items.get(position).type.equals("FORGOT_PIN")) {
            return FORGOT_PIN;
        }
        return CONTENT;
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Paging callback, called from inside onBindViewHolder while the second-to-last row is being
     * bound.
     */
    public interface Listener {
        void onLoadMore();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        private final TextView mName;
        private final TextView mDesc;
        private final SimpleDraweeView mAvatar;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mName = view.findViewById(R.id.name);
            mDesc = view.findViewById(R.id.desc);
            mAvatar = view.findViewById(R.id.avatar);
        }

        /**
         * Sets the avatar first, then the name and description by event type. Rows are recycled,
         * so the previous item's text and tap are cleared first.
         */
        public void setData(int position, EventHistory caseData) {
            mName.setText("");
            mDesc.setText("");
            mView.setOnClickListener(null);
            // Pin entries take their avatar from the pin's creator, falling back to the default
            // when the record, the creator or the picture name is missing.
            if (caseData.type.equals("FORGOT_PIN")) {
                if (caseData.forgotPin != null && caseData.forgotPin.createdBy != null && caseData.forgotPin.createdBy.getProfilePictureName() != null) {
                    mAvatar.setImageURI(Uri.parse(StringUtil.imageUrl(caseData.forgotPin.createdBy.getProfilePictureName())));
                } else {
                    mAvatar.setImageURI(Uri.parse("res:///" + R.drawable.ic_default_avatar));
                }
            } else {
                if (!caseData.type.equals("FORGOT_PIN")) {
                    // For case events the owner supplies both the avatar and an early title. The
                    // switch below replaces that title for the four case types it lists; for a
                    // type it does not list, the owner name stays as the row title and the row
                    // gets no tap.
                    if (caseData.emergencyCase != null && caseData.emergencyCase.owner != null) {
                        if (caseData.emergencyCase.owner.getProfilePictureName() != null) {
                            mAvatar.setImageURI(Uri.parse(StringUtil.imageUrl(caseData.emergencyCase.owner.getProfilePictureName())));
                        } else {
                            mAvatar.setImageURI(Uri.parse("res:///" + R.drawable.ic_default_avatar));
                        }
                        if (caseData.emergencyCase.owner.getUserName() != null) {
                            mName.setText(caseData.emergencyCase.owner.getUserName());
                        }
                    } else {
                        mAvatar.setImageURI(Uri.parse("res:///" + R.drawable.ic_default_avatar));
                    }
                } else {
                    mAvatar.setImageURI(Uri.parse("res:///" + R.drawable.ic_default_avatar));
                }
            }


            // For an event with no case, the early returns skip the description. The row then
            // keeps the owner name from above, if any, and no tap.
            // A case may have no owner, as the avatar code above allows. The texts then name no one.
            String ownerName = caseData.emergencyCase != null && caseData.emergencyCase.owner != null ? caseData.emergencyCase.owner.getUserName() : "";
            // An unlisted type matches no case, so the row keeps only what was set above.
            switch (caseData.type) {
                case "PANIC":
                    if (caseData.emergencyCase == null) {
                        return;
                    }
                    // Only the exact status DEACTIVATED picks the deactivated text and the
                    // read-only info mode; any other status counts as active.
                    if (caseData.emergencyCase.status.equals("DEACTIVATED")) {
                        mName.setText(mContext.getString(R.string.panic_deactivated, ownerName));
                    } else {
                        mName.setText(mContext.getString(R.string.panic_activated, ownerName));
                    }
                    // Start and last update, each as two-digit day and month, four-digit year and
                    // 24-hour time. A new formatter is built for each value.
                    mDesc.setText(mContext.getString(R.string.panic_desc, new SimpleDateFormat("dd-MM-yyyy HH:mm").format(caseData.emergencyCase.createdAt), new SimpleDateFormat("dd-MM-yyyy HH:mm").format(caseData.emergencyCase.updatedAt)));
                    // The listener captures this item, and each bind replaces it, so a recycled
                    // row opens the item it currently shows.
                    mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, PanicInfoActivity.class);
                            // The case always travels under EXTRA_OBJECT2. EXTRA_TYPE true marks
                            // it as deactivated. Only an active case is also sent as a one-element
                            // list under EXTRA_OBJECT.
                            intent.putExtra(Extra.EXTRA_OBJECT2, caseData.emergencyCase);
                            if (caseData.emergencyCase.status.equals("DEACTIVATED")) {
                                intent.putExtra(Extra.EXTRA_TYPE, true);
                            } else {
                                List<Case> emergencyCases = new ArrayList<>();
                                emergencyCases.add(caseData.emergencyCase);
                                intent.putExtra(Extra.EXTRA_TYPE, false);
                                // The cast picks the Serializable overload of putExtra, which
                                // ArrayList satisfies.
                                intent.putExtra(Extra.EXTRA_OBJECT, (Serializable) emergencyCases);

                            }
                            mContext.startActivity(intent);
                        }
                    });
                    break;
                // Same flow as PANIC, with monitor strings and EXTRA_IS_MONITOR set to true on the
                // info screen intent.
                case "MONITOR":
                    if (caseData.emergencyCase == null) {
                        return;
                    }
                    if (caseData.emergencyCase.status.equals("DEACTIVATED")) {
                        mName.setText(mContext.getString(R.string.monitor_deactivated, ownerName));
                    } else {
                        mName.setText(mContext.getString(R.string.monitor_activated, ownerName));
                    }
                    // Monitor rows reuse the panic description string for their two times.
                    mDesc.setText(mContext.getString(R.string.panic_desc, new SimpleDateFormat("dd-MM-yyyy HH:mm").format(caseData.emergencyCase.createdAt), new SimpleDateFormat("dd-MM-yyyy HH:mm").format(caseData.emergencyCase.updatedAt)));
                    mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, PanicInfoActivity.class);
                            intent.putExtra(Extra.EXTRA_OBJECT2, caseData.emergencyCase);
                            intent.putExtra(Extra.EXTRA_IS_MONITOR, true);
                            if (caseData.emergencyCase.status.equals("DEACTIVATED")) {
                                intent.putExtra(Extra.EXTRA_TYPE, true);
                            } else {
                                List<Case> emergencyCases = new ArrayList<>();
                                emergencyCases.add(caseData.emergencyCase);
                                intent.putExtra(Extra.EXTRA_TYPE, false);
                                intent.putExtra(Extra.EXTRA_OBJECT, (Serializable) emergencyCases);

                            }
                            mContext.startActivity(intent);
                        }
                    });
                    break;
                case "FORGOT_PIN":
                    // Without the pin record or its creator the row stays empty, as the avatar above
                    // falls back.
                    if (caseData.forgotPin == null || caseData.forgotPin.createdBy == null) {
                        return;
                    }
                    // The pin is the first format argument and the creator's user name the second.
                    mName.setText(mContext.getString(R.string.forgot_pin_message, caseData.forgotPin.pin, caseData.forgotPin.createdBy.getUserName()));
                    // Only the creation time is shown. No tap is set, so after the reset at the
                    // top of setData a pin row stays untappable.
                    mDesc.setText(mContext.getString(R.string.forgot_pin_message_date, new SimpleDateFormat("dd-MM-yyyy HH:mm").format(caseData.forgotPin.createdAt)));

                    break;
                // Same flow as PANIC with countdown strings; unlike MONITOR, no monitor flag is
                // sent.
                case "COUNTDOWN":
                    if (caseData.emergencyCase == null) {
                        return;
                    }
                    if (caseData.emergencyCase.status.equals("DEACTIVATED")) {
                        mName.setText(mContext.getString(R.string.countdown_deactivated, ownerName));
                    } else {
                        mName.setText(mContext.getString(R.string.countdown_activated, ownerName));
                    }
                    mDesc.setText(mContext.getString(R.string.panic_desc, new SimpleDateFormat("dd-MM-yyyy HH:mm").format(caseData.emergencyCase.createdAt), new SimpleDateFormat("dd-MM-yyyy HH:mm").format(caseData.emergencyCase.updatedAt)));
                    mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, PanicInfoActivity.class);
                            intent.putExtra(Extra.EXTRA_OBJECT2, caseData.emergencyCase);
                            if (caseData.emergencyCase.status.equals("DEACTIVATED")) {
                                intent.putExtra(Extra.EXTRA_TYPE, true);
                            } else {
                                List<Case> emergencyCases = new ArrayList<>();
                                emergencyCases.add(caseData.emergencyCase);
                                intent.putExtra(Extra.EXTRA_TYPE, false);
                                intent.putExtra(Extra.EXTRA_OBJECT, (Serializable) emergencyCases);

                            }
                            mContext.startActivity(intent);
                        }
                    });
                    break;
                case "OVERRIDE":
                    if (caseData.emergencyCase == null) {
                        mName.setText("");
                        mDesc.setText("");
                        return;
                    }
                    // Stays empty when the case has no override user or that user has no name.
                    String userName = "";
                    if (caseData.emergencyCase.overrideUser != null && caseData.emergencyCase.overrideUser.getUserName() != null) {
                        userName = caseData.emergencyCase.overrideUser.getUserName();
                    }
                    // Compares the email stored at login with the case owner's email. The owner
                    // sees the you_override text with the override user's name; anyone else sees
                    // override_user with the owner's name.
                    if (caseData.emergencyCase.owner != null && SaveGame.getInstance().loadString(Extra.PREF_EMAIL).equals(caseData.emergencyCase.owner.email)) {
                        mName.setText(mContext.getString(R.string.you_override, userName));
                    } else {
                        mName.setText(mContext.getString(R.string.override_user, ownerName));
                    }
                    // Override rows show only the case's creation time.
                    mDesc.setText(mContext.getString(R.string.override_desc, new SimpleDateFormat("dd-MM-yyyy HH:mm").format(caseData.emergencyCase.createdAt)));
                    mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Copies the case's coordinates onto the override user before handing
                            // it to the info screen. This changes the shared model object. With no
                            // override user there is nothing to show, so the tap does nothing.
                            if (caseData.emergencyCase.overrideUser == null) {
                                return;
                            }
                            caseData.emergencyCase.overrideUser.latitude = caseData.emergencyCase.latitude;
                            caseData.emergencyCase.overrideUser.longitude = caseData.emergencyCase.longitude;
                            Intent intent = new Intent(mContext, OverriteInfoActivity.class);
                            intent.putExtra(Extra.EXTRA_OBJECT, caseData.emergencyCase.overrideUser);
                            mContext.startActivity(intent);
                        }
                    });
                    break;
            }
        }

    }

}

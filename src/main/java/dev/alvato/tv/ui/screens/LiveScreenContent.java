/*
 * Packs twenty-six live-screen values into one object so they can be handed around as a single
 * composable function. Each call forwards all of them, in field order, followed by the composer
 * and the int it receives, to LiveScreenKt.renderLiveScreenContent and returns that result.
 */
package dev.alvato.tv.ui.screens;

import androidx.compose.runtime.Composer;

import dev.alvato.tv.UiState;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// Composable callback that forwards its captured arguments to LiveScreenKt
public final class LiveScreenContent implements Function2 {

    public final UiState uiState;
    public final Function1 onSelect;
    public final Function1 onBack;
    public final Function0 onOpen;
    public final Function0 onLongPress;
    public final Function0 onInfo;
    public final Function1 onSort;
    public final Function1 onFilter;
    public final Function1 onSearch;
    public final Function0 onRefresh;
    public final Function0 onCancel;
    public final Function0 onDismiss;
    public final Function0 onRetry;
    public final Function0 onConfirm;
    public final Function0 onShare;
    public final Function0 onDelete;
    public final Function0 onRate;
    public final Function0 onAdd;
    public final Function0 onRemove;
    public final Function1 onToggle;
    public final String query;
    public final boolean enabled;
    /**
     * Filled from constructor parameter n, the twenty-third argument; itemIndex next comes from i,
     * so keep these two in order when editing the signature.
     */
    public final int position;
    public final int itemIndex;
    public final int startIndex;
    public final int endIndex;

    /**
     * Parameter order matches field declaration order and the forwarded order, so adding a value
     * means changing the fields, this signature, the assignments and the call together.
     */
    public LiveScreenContent(UiState uiState, Function1 onSelect, Function1 onBack, Function0 onOpen, Function0 onLongPress, Function0 onInfo, Function1 onSort, Function1 onFilter, Function1 onSearch, Function0 onRefresh, Function0 onCancel, Function0 onDismiss, Function0 onRetry, Function0 onConfirm, Function0 onShare, Function0 onDelete, Function0 onRate, Function0 onAdd, Function0 onRemove, Function1 onToggle, String query, boolean enabled, int n, int i, int startIndex, int endIndex) {
        this.uiState = uiState;
        this.onSelect = onSelect;
        this.onBack = onBack;
        this.onOpen = onOpen;
        this.onLongPress = onLongPress;
        this.onInfo = onInfo;
        this.onSort = onSort;
        this.onFilter = onFilter;
        this.onSearch = onSearch;
        this.onRefresh = onRefresh;
        this.onCancel = onCancel;
        this.onDismiss = onDismiss;
        this.onRetry = onRetry;
        this.onConfirm = onConfirm;
        this.onShare = onShare;
        this.onDelete = onDelete;
        this.onRate = onRate;
        this.onAdd = onAdd;
        this.onRemove = onRemove;
        this.onToggle = onToggle;
        this.query = query;
        this.enabled = enabled;
        this.position = n;
        this.itemIndex = i;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    @Override
    public Object invoke(Object arg1, Object firstArg) {
        Composer p0 = (Composer) arg1;
        // The int argument is unboxed, so a null or non-Integer value throws before the forward.
        int p1 = (Integer) firstArg;
        // Returns whatever renderLiveScreenContent returns; the Function0 and Function1 values are
        // passed as references and are not invoked here.
        return LiveScreenKt.renderLiveScreenContent(this.uiState, this.onSelect, this.onBack, this.onOpen, this.onLongPress, this.onInfo, this.onSort, this.onFilter, this.onSearch, this.onRefresh, this.onCancel, this.onDismiss, this.onRetry, this.onConfirm, this.onShare, this.onDelete, this.onRate, this.onAdd, this.onRemove, this.onToggle, this.query, this.enabled, this.position, this.itemIndex, this.startIndex, this.endIndex, p0, p1);
    }
}

package com.pelrolin.interfaces;

import com.pelrolin.nav.interfaces.INavInstruction;
import com.pelrolin.nav.interfaces.IPoi;
import com.torrirex.enums.NavigationState;

import java.util.List;

/** Stand-in for the SDK's navigation listener: state changes, instructions and arrival. */
public interface PelrolinNavigationListener {
    void onNavigationStateChanged(NavigationState state);

    void OnNavigationInstructionChanged(INavInstruction instruction);

    void onInstructionRangeEntered(INavInstruction instruction);

    void onNavigationArriveToPoi(IPoi nextPoi, List<IPoi> stops);
}

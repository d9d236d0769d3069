// Stand-in for the OMID verification script: the page can see that it was appended.
window.omidVerificationLoaded = true;

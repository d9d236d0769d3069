// Stand-in for the OM SDK service script: the page can see that it was injected.
window.omidServiceLoaded = true;

if (window.FR == null) {
    window.FR = {};
}

final class Bootstrap {
    Bootstrap() {
        new Marker();
    }
}

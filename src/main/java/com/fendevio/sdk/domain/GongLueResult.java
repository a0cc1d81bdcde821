package com.fendevio.sdk.domain;

public class GongLueResult {

    /** A help row: color holds its text, colorbg names the colour resource of its background. */
    public static class ListsBean {
        private String color;
        private String colorbg;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getColorbg() {
            return colorbg;
        }

        public void setColorbg(String colorbg) {
            this.colorbg = colorbg;
        }
    }
}

// DensityConsumer

interface DensityConsumer {
    /**
     * Receives one frame's index, its pixel dimensions and the packed pixel values for that frame.
     */
    void setPixels(int frame, int width, int height, int[] pixels);
}

/* Native image operations of EraserActivity: the auto eraser's flood fill and the extractor's watershed. */
#include <jni.h>
#include <stdlib.h>

#define KEEP_MARKER ((jint) 0xFF0000FF)
#define REMOVE_MARKER ((jint) 0xFFFF0000)

static int channel(jint pixel, int shift) {
  return (pixel >> shift) & 0xFF;
}

/* The largest of the red, green and blue differences between two pixels. */
static int colorStep(jint a, jint b) {
  int step = 0;
  for (int shift = 0; shift <= 16; shift += 8) {
    int d = abs(channel(a, shift) - channel(b, shift));
    if (d > step) {
      step = d;
    }
  }
  return step;
}

static int transparent(jint pixel) {
  return channel(pixel, 24) == 0;
}

/* The indexes of the 4-connected neighbours of a pixel, -1 where one would lie outside the image. */
static void findNeighbours(int index, int width, int height, int neighbours[4]) {
  int x = index % width;
  int y = index / width;
  neighbours[0] = x > 0 ? index - 1 : -1;
  neighbours[1] = x < width - 1 ? index + 1 : -1;
  neighbours[2] = y > 0 ? index - width : -1;
  neighbours[3] = y < height - 1 ? index + width : -1;
}

JNIEXPORT void JNICALL Java_com_ixdator_android_eraser_EraserActivity_nativeFloodFill(
    JNIEnv *env, jobject thiz, jintArray pixelArray, jint x, jint y, jint width, jint height) {
  if (x < 0 || y < 0 || x >= width || y >= height) {
    return;
  }
  jclass cls = (*env)->GetObjectClass(env, thiz);
  double threshold = (*env)->GetDoubleField(env, thiz, (*env)->GetFieldID(env, cls, "autoThreshold", "D"));
  jint *pixels = (*env)->GetIntArrayElements(env, pixelArray, NULL);
  jint start = pixels[y * width + x];
  int *stack = transparent(start) ? NULL : malloc(sizeof(int) * (size_t) width * height);
  int top = 0;
  if (stack != NULL) {
    /* A pixel is cleared when it is pushed, so it is never pushed twice and cleared pixels stop the fill. */
    pixels[y * width + x] = 0;
    stack[top++] = y * width + x;
  }
  while (top > 0) {
    int index = stack[--top];
    int neighbours[4];
    findNeighbours(index, width, height, neighbours);
    for (int i = 0; i < 4; i++) {
      int n = neighbours[i];
      if (n >= 0 && !transparent(pixels[n]) && colorStep(pixels[n], start) <= threshold) {
        pixels[n] = 0;
        stack[top++] = n;
      }
    }
  }
  free(stack);
  (*env)->ReleaseIntArrayElements(env, pixelArray, pixels, 0);
}

/* One bucket of the priority queue: the pixels waiting at one colour step, each as index * 4 + label. */
typedef struct {
  int *items;
  int count;
  int capacity;
} Bucket;

static void push(Bucket *buckets, int *lowest, int step, int item) {
  Bucket *b = &buckets[step];
  if (b->count == b->capacity) {
    b->capacity = b->capacity == 0 ? 64 : b->capacity * 2;
    b->items = realloc(b->items, sizeof(int) * b->capacity);
  }
  b->items[b->count++] = item;
  if (step < *lowest) {
    *lowest = step;
  }
}

/* Queues the unlabelled, non-transparent neighbours of a labelled pixel, at the colour step to each. */
static void pushNeighbours(Bucket *buckets, int *lowest, const jint *pixels, const unsigned char *labels,
                           int index, int width, int height) {
  int neighbours[4];
  findNeighbours(index, width, height, neighbours);
  for (int i = 0; i < 4; i++) {
    int n = neighbours[i];
    if (n >= 0 && labels[n] == 0 && !transparent(pixels[n])) {
      push(buckets, lowest, colorStep(pixels[n], pixels[index]), n * 4 + labels[index]);
    }
  }
}

JNIEXPORT jboolean JNICALL Java_com_ixdator_android_eraser_EraserActivity_nativeWaterShed(
    JNIEnv *env, jobject thiz, jintArray pixelArray, jintArray markerArray, jint width, jint height) {
  enum { UNLABELLED, KEEP, REMOVE };
  int count = width * height;
  jint *pixels = (*env)->GetIntArrayElements(env, pixelArray, NULL);
  jint *markers = (*env)->GetIntArrayElements(env, markerArray, NULL);
  unsigned char *labels = calloc((size_t) count, 1);
  int keepSeeds = 0;
  int removeSeeds = 0;
  for (int i = 0; i < count; i++) {
    if (transparent(pixels[i])) {
      continue;
    }
    if (markers[i] == KEEP_MARKER) {
      labels[i] = KEEP;
      keepSeeds++;
    } else if (markers[i] == REMOVE_MARKER) {
      labels[i] = REMOVE;
      removeSeeds++;
    }
  }
  jboolean changed = JNI_FALSE;
  if (keepSeeds > 0 && removeSeeds > 0) {
    Bucket buckets[256] = {{0}};
    int lowest = 256;
    for (int i = 0; i < count; i++) {
      if (labels[i] != UNLABELLED) {
        pushNeighbours(buckets, &lowest, pixels, labels, i, width, height);
      }
    }
    while (lowest < 256) {
      Bucket *b = &buckets[lowest];
      if (b->count == 0) {
        lowest++;
        continue;
      }
      int item = b->items[--b->count];
      int index = item / 4;
      if (labels[index] == UNLABELLED) {
        labels[index] = item % 4;
        pushNeighbours(buckets, &lowest, pixels, labels, index, width, height);
      }
    }
    for (int i = 0; i < 256; i++) {
      free(buckets[i].items);
    }
    for (int i = 0; i < count; i++) {
      if (labels[i] == REMOVE && pixels[i] != 0) {
        pixels[i] = 0;
        changed = JNI_TRUE;
      }
    }
  }
  free(labels);
  (*env)->ReleaseIntArrayElements(env, markerArray, markers, JNI_ABORT);
  (*env)->ReleaseIntArrayElements(env, pixelArray, pixels, 0);
  return changed;
}

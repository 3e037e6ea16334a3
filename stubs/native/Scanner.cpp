/* Stand-in for the scanner's native library "Scanner": the five native functions of
   com.scanlibrary.ScanActivity on OpenCV, pixels read through Bitmap.getPixels and written into a
   new mutable ARGB_8888 Bitmap through setPixels (a new, mutable bitmap: ScanActivity recycles the
   crop after scaling it, and scaling an immutable bitmap to its own size returns that bitmap). */
#include <jni.h>

#include <algorithm>
#include <cmath>
#include <cstring>
#include <vector>

#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>

namespace {

// An ARGB int is B, G, R, A in memory (little-endian): the bitmap becomes a BGRA Mat.
cv::Mat toMat(JNIEnv *env, jobject bitmap) {
    jclass cls = env->GetObjectClass(bitmap);
    jint width = env->CallIntMethod(bitmap, env->GetMethodID(cls, "getWidth", "()I"));
    jint height = env->CallIntMethod(bitmap, env->GetMethodID(cls, "getHeight", "()I"));
    jintArray pixels = env->NewIntArray(width * height);
    env->CallVoidMethod(bitmap, env->GetMethodID(cls, "getPixels", "([IIIIIII)V"),
                        pixels, 0, width, 0, 0, width, height);
    cv::Mat mat(height, width, CV_8UC4);
    env->GetIntArrayRegion(pixels, 0, width * height, reinterpret_cast<jint *>(mat.data));
    env->DeleteLocalRef(pixels);
    return mat;
}

jobject toBitmap(JNIEnv *env, jobject like, const cv::Mat &bgra) {
    cv::Mat mat = bgra.isContinuous() ? bgra : bgra.clone();
    jclass cls = env->GetObjectClass(like);
    jclass configCls = env->FindClass("android/graphics/Bitmap$Config");
    jobject argb = env->GetStaticObjectField(configCls,
            env->GetStaticFieldID(configCls, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jint count = mat.cols * mat.rows;
    jintArray pixels = env->NewIntArray(count);
    env->SetIntArrayRegion(pixels, 0, count, reinterpret_cast<const jint *>(mat.data));
    jmethodID create = env->GetStaticMethodID(cls, "createBitmap",
            "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
    jobject result = env->CallStaticObjectMethod(cls, create, mat.cols, mat.rows, argb);
    env->CallVoidMethod(result, env->GetMethodID(cls, "setPixels", "([IIIIIII)V"),
                        pixels, 0, mat.cols, 0, 0, mat.cols, mat.rows);
    env->DeleteLocalRef(pixels);
    return result;
}

cv::Mat grayToBgra(const cv::Mat &gray) {
    cv::Mat bgra;
    cv::cvtColor(gray, bgra, cv::COLOR_GRAY2BGRA);
    return bgra;
}

// The largest convex four-sided outline in the gray image, from its edges and from its light
// areas; empty when there is none between 2% and 95% of the image (the image's own frame is no
// outline: its corners are the caller's default).
std::vector<cv::Point> largestQuad(const cv::Mat &gray) {
    cv::Mat blurred, edges, light;
    cv::GaussianBlur(gray, blurred, cv::Size(5, 5), 0);
    cv::Canny(blurred, edges, 50, 150);
    cv::dilate(edges, edges, cv::Mat());
    cv::threshold(blurred, light, 0, 255, cv::THRESH_BINARY | cv::THRESH_OTSU);
    std::vector<cv::Point> best;
    double bestArea = 0.02 * gray.cols * gray.rows;
    double maxArea = 0.95 * gray.cols * gray.rows;
    for (const cv::Mat *binary : {&edges, &light}) {
        std::vector<std::vector<cv::Point>> contours;
        cv::findContours(*binary, contours, cv::RETR_LIST, cv::CHAIN_APPROX_SIMPLE);
        for (const auto &contour : contours) {
            std::vector<cv::Point> approx;
            cv::approxPolyDP(contour, approx, 0.02 * cv::arcLength(contour, true), true);
            double area = std::fabs(cv::contourArea(approx));
            if (approx.size() == 4 && cv::isContourConvex(approx) && area > bestArea && area < maxArea) {
                bestArea = area;
                best = approx;
            }
        }
    }
    return best;
}

}  // namespace

extern "C" {

// x1..x4 then y1..y4 of the corners (top left, top right, bottom left, bottom right); all zero
// when no outline is found.
JNIEXPORT jfloatArray JNICALL
Java_com_scanlibrary_ScanActivity_getPoints(JNIEnv *env, jclass, jobject bitmap) {
    cv::Mat src = toMat(env, bitmap);
    cv::Mat gray;
    cv::cvtColor(src, gray, cv::COLOR_BGRA2GRAY);
    double scale = 1.0;
    int longest = std::max(gray.cols, gray.rows);
    if (longest > 500) {
        scale = 500.0 / longest;
        cv::resize(gray, gray, cv::Size(), scale, scale, cv::INTER_AREA);
    }
    std::vector<cv::Point> quad = largestQuad(gray);
    float result[8] = {0, 0, 0, 0, 0, 0, 0, 0};
    if (quad.size() == 4) {
        auto bySum = [](const cv::Point &a, const cv::Point &b) { return a.x + a.y < b.x + b.y; };
        auto byDiff = [](const cv::Point &a, const cv::Point &b) { return a.x - a.y < b.x - b.y; };
        cv::Point corners[4] = {
                *std::min_element(quad.begin(), quad.end(), bySum),
                *std::max_element(quad.begin(), quad.end(), byDiff),
                *std::min_element(quad.begin(), quad.end(), byDiff),
                *std::max_element(quad.begin(), quad.end(), bySum)};
        for (int i = 0; i < 4; i++) {
            result[i] = static_cast<float>(corners[i].x / scale);
            result[4 + i] = static_cast<float>(corners[i].y / scale);
        }
    }
    jfloatArray array = env->NewFloatArray(8);
    env->SetFloatArrayRegion(array, 0, 8, result);
    return array;
}

// The quadrilateral (top left, top right, bottom left, bottom right) straightened to a rectangle.
JNIEXPORT jobject JNICALL
Java_com_scanlibrary_ScanActivity_getScannedBitmap(JNIEnv *env, jclass, jobject bitmap,
        jfloat x1, jfloat y1, jfloat x2, jfloat y2, jfloat x3, jfloat y3, jfloat x4, jfloat y4) {
    cv::Mat src = toMat(env, bitmap);
    cv::Point2f tl(x1, y1), tr(x2, y2), bl(x3, y3), br(x4, y4);
    float width = std::max(cv::norm(tr - tl), cv::norm(br - bl));
    float height = std::max(cv::norm(bl - tl), cv::norm(br - tr));
    int w = std::max(1, static_cast<int>(std::lround(width)));
    int h = std::max(1, static_cast<int>(std::lround(height)));
    cv::Point2f from[4] = {tl, tr, br, bl};
    cv::Point2f to[4] = {{0, 0}, {static_cast<float>(w), 0},
                         {static_cast<float>(w), static_cast<float>(h)}, {0, static_cast<float>(h)}};
    cv::Mat out;
    cv::warpPerspective(src, out, cv::getPerspectiveTransform(from, to), cv::Size(w, h),
                        cv::INTER_LINEAR, cv::BORDER_REPLICATE);
    return toBitmap(env, bitmap, out);
}

// Stronger contrast: darks darker, lights to white, colours kept.
JNIEXPORT jobject JNICALL
Java_com_scanlibrary_ScanActivity_getMagicColorBitmap(JNIEnv *env, jclass, jobject bitmap) {
    cv::Mat src = toMat(env, bitmap);
    cv::Mat out;
    src.convertTo(out, -1, 1.6, -50);
    std::vector<cv::Mat> channels;
    cv::split(out, channels);
    channels[3].setTo(255);
    cv::merge(channels, out);
    return toBitmap(env, bitmap, out);
}

JNIEXPORT jobject JNICALL
Java_com_scanlibrary_ScanActivity_getGrayBitmap(JNIEnv *env, jclass, jobject bitmap) {
    cv::Mat gray;
    cv::cvtColor(toMat(env, bitmap), gray, cv::COLOR_BGRA2GRAY);
    return toBitmap(env, bitmap, grayToBgra(gray));
}

// Black and white at the threshold that best splits the image's grays (Otsu).
JNIEXPORT jobject JNICALL
Java_com_scanlibrary_ScanActivity_getBWBitmap(JNIEnv *env, jclass, jobject bitmap) {
    cv::Mat gray, bw;
    cv::cvtColor(toMat(env, bitmap), gray, cv::COLOR_BGRA2GRAY);
    cv::threshold(gray, bw, 0, 255, cv::THRESH_BINARY | cv::THRESH_OTSU);
    return toBitmap(env, bitmap, grayToBgra(bw));
}

}  // extern "C"

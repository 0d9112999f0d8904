package io.unico.sdk.capture;

public class ResultCamera {
    public int start;
    public int count;
    public int width;
    public int total;
    public char status;
    public int resultCode;
    public char grade;
    public int AcessoBioListener;
    public int CameraXBaseActivity;
    public char charA;
    public char charB;
    public int colA;
    public int column;
    public char first;
    public char firstChar;
    public int firstColumn;
    public int firstRow;
    public int index;
    public int offsetA;
    public char onErrorAcessoBio;
    public char onSystemChangedTypeCameraTimeoutFaceInference;
    public int onSystemClosedCameraTimeoutSession;
    public int onUserClosedCameraManually;
    public int otherRow;
    public int posA;
    public int posB;
    public int position;
    public int row;
    public int rowA;
    public int rowB;
    public char second;
    public char secondChar;
    public int secondColumn;
    public int secondRow;
}

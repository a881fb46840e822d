// Stand-in for MuPDF's sample viewer activity (the MuPDF renderer is not part of this build): like
// MuPDFActivity it shows the title of the sample it was asked to open (extra "doc_title") and that
// it cannot render it.
package com.artifex.mupdfdemo;

public class SampleMuPDFActivity extends MuPDFActivity {
}

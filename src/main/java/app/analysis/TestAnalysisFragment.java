package app.analysis;

import app.test.TestFragment;

/**
 * The question-wise page of the analysis screens (GeneralAnalysis, GeneralAnalysisRemedial): the
 * test screen itself, opened with boolFlag false so it shows the attempt in review mode. The page
 * bridge (zenronix.QuizJsBridge) drives it as it drives the test.
 */
public class TestAnalysisFragment extends TestFragment {
}
